package bvn.moball01;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bvn.moball01.datahandler.DatabaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubserver.StubServer;

/**
 * The host's part of a run: the stub server on this machine, the launcher Activity created from the
 * manifest, and each Activity the app starts created in turn while the main looper runs.
 */
public class AppRunner {
	private static StubServer server;
	public final List<Activity> screens = new ArrayList<Activity>();
	/** Told of each screen as the app leaves it for the next. */
	public java.util.function.Consumer<Activity> onLeave;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = new StubServer(StubServer.PORT, new File("stubs/server/data"), new File("src/main/res/values/strings.xml"));
			server.startTls(new File("target/stub.p12"), "stubstub");
			server.start();
		}
		return server;
	}

	/** Starts the launcher Activity as Android would from the manifest. */
	public Activity launch() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** From the launcher through loading and splash to the main menu, skipping the sign-in screen. */
	public Activity toMainMenu() throws Exception {
		launch();
		if (run(3000, 120000) instanceof LoginActivity) {
			((LoginActivity) current()).skipLoginClick(null);
			run(2000, 20000);
		}
		return current();
	}

	/**
	 * On the loading screen of a preview build (see PreviewBuild), submits this preview code and
	 * follows the app to the next screen that waits (the loading screen again when the code is refused).
	 */
	public Activity preview(String code) throws Exception {
		Activity loading = current();
		View popup = loading.findViewById(R.id.preview_appcode_popup);
		type(loading, R.id.preview_appcode_text, code);
		loading.findViewById(R.id.preview_appcode_submit).performClick();
		until(() -> popup.getVisibility() == View.VISIBLE || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
		return run(3000, 60000);
	}

	/**
	 * Taps the side-menu row with this title, on the latest screen that has a side menu, through the
	 * app's own listener, and follows it.
	 */
	public Activity open(String title) throws Exception {
		ListView drawer = null;
		for (int i = screens.size() - 1; drawer == null; i--) drawer = (ListView) screens.get(i).findViewById(R.id.left_drawer);
		for (int row = 0; row < drawer.getCount(); row++)
			if (title.equals(drawer.getItemAtPosition(row))) {
				drawer.performItemClick(null, row, row);
				return run(2000, 20000);
			}
		throw new AssertionError("no side-menu row " + title);
	}

	/** The fragment that shows this screen's content. */
	public static android.support.v4.app.Fragment content(Activity screen) {
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_placeholder);
	}

	/** The user leaves the screen's content: its fragment is removed, before answers it waits for come. */
	public static void leave(Activity screen) {
		FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
		fm.beginTransaction().remove(content(screen)).commit();
		fm.executePendingTransactions();
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!controllers.isEmpty() && onLeave != null) onLeave.accept(current());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		screens.add(controller.get());
		return controller.get();
	}

	public Activity current() {
		return controllers.get(controllers.size() - 1).get();
	}

	/**
	 * Runs the main looper (network answers, delays, animations) and follows each Activity the app
	 * starts, until nothing new happens for the given quiet time or the wait runs out.
	 */
	public Activity run(long quietMillis, long maxMillis) throws Exception {
		long quiet = 0;
		for (long waited = 0; waited < maxMillis && quiet < quietMillis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(next);
				quiet = 0;
			} else if (next != null) {
				return current();
			} else {
				quiet += 50;
			}
		}
		return current();
	}

	/** Runs the looper until the condition holds, for at most maxMillis of the app's clock. */
	public boolean until(java.util.function.BooleanSupplier condition, long maxMillis) throws Exception {
		for (long waited = 0; waited < maxMillis; waited += 50) {
			if (condition.getAsBoolean()) return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	/** The visible text of the screen, one line per text view. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The text of this text view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into this text view. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The next Activity the app asked to start, taken from the queue, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The app's database. */
	public static DatabaseHandler db() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/** Puts the device on or off the network (Wi-Fi). */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A finger on the view goes down at (x0, y0), moves to (x1, y1) and lifts. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A preview build: the app's IsPreviewApp string reads "yes". Use with @Config(shadows = AppRunner.PreviewBuild.class). */
	@Implements(Resources.class)
	public static class PreviewBuild extends ShadowResources {
		@RealObject
		Resources real;

		@Implementation
		protected String getString(int id) {
			if (id == com.jalrario.shearersupply.R.string.IsPreviewApp) return "yes";
			return reflector(Strings.class, real).getString(id);
		}

		@ForType(Resources.class)
		interface Strings {
			@Direct
			String getString(int id);
		}
	}

	/** Draws the screen at 480x800 into a PNG under target/screens. */
	public static File picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
