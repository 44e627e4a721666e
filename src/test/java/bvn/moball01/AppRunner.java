package bvn.moball01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
