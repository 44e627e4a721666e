/*
 * Robolectric tests of the app's first start. AppRunner.launch opens the loading screen, which
 * stores settings, menus, beacons and image files from the stub server, then hands on to the
 * splash screen (WelcomeActivity) and, when no user is signed in, to sign-in. The first test also
 * runs a local HttpServer on port 18081 that serves a changeable version reply and a truncated
 * resource zip. The second test stores the settings of an earlier run and points them at a refused
 * port, and the third uses the PreviewBuild shadow to enter preview codes.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DatabaseHandler;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The first run: the loading screen takes config and images from the stub server, retry and skip, the preview code. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void loadingScreenStoresConfigAndFilesThenSplashOpensSignIn() throws Exception {
		AppRunner runner = new AppRunner();
		runner.launch();
		// The long run lets the whole load chain finish and returns the screen left at the end.
		Activity last = runner.run(3000, 120000);
		DatabaseHandler db = AppRunner.db();
		assertEquals("shearersupply", db.getSetting("CurrentEditor").getValue());
		assertEquals(AppRunner.server().base, db.getSetting("CurrentApiServer").getValue());
		// Root menus are those whose parent is the empty string, and there are 18 of them.
		assertEquals(18, db.getAllMenuWithParent("").size());
		assertEquals(2, db.getAllIbeacons().size());
		for (String image : new String[] { "background.png", "logo.png", "logo_splash.png", "icon_news.png" })
			assertTrue(image, last.getFileStreamPath(image).length() > 0);
		// Screen 0 is the loading screen and screen 1 the splash.
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
		// the splash's dark overlay is gone once its slide ends
		ImageView overlay = (ImageView) runner.screens.get(1).findViewById(R.id.imageOverlay);
		assertNull(overlay.getBackground());
		assertEquals(0, overlay.getDrawable().getAlpha());
		// The config asks for a signed-in user and there is none.
		assertTrue(last instanceof LoginActivity);

		// left and come back to just as its slide ends, the splash opens the sign-in screen once
		Activity splash = runner.start(new Intent(last, WelcomeActivity.class));
		ImageView slid = (ImageView) splash.findViewById(R.id.imageOverlay);
		// The test waits until the overlay has faded fully, then pauses and resumes the splash at
		// that moment.
		assertTrue(runner.until(() -> slid.getImageAlpha() == 0, 10000));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(splash);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(splash);
		int screens = runner.screens.size();
		runner.run(3000, 30000);
		// Exactly one more screen means sign-in opened once, even though the splash was resumed.
		assertEquals(screens + 1, runner.screens.size());

		// A later start whose version reply has no config keeps the stored one; one whose resource zip
		// comes cut short retries, then offers the retry button and opens nothing.
		String resource = AppRunner.server().path("api_get_resource");
		byte[] zip;
		// The real resource zip is fetched from the stub so that the second server can serve half
		// of it.
		try (InputStream in = new URL(AppRunner.server().base + resource + "?editor=shearersupply").openStream()) {
			zip = in.readAllBytes();
		}
		// The reply sits in a one-element array so the handler lambda can see later changes to it.
		String[] reply = { "{\"success\":\"1\",\"status\":\"current\"}" };
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
		other.createContext("/", e -> {
			// A request for the resource path gets the first half of the zip; any other path gets
			// the current reply.
			byte[] body = e.getRequestURI().getPath().equals(resource) ? Arrays.copyOf(zip, zip.length / 2) : reply[0].getBytes();
			e.sendResponseHeaders(200, body.length);
			e.getResponseBody().write(body);
			e.close();
		});
		other.start();
		try {
			db.addDBSetting(new DBSetting(0, "CurrentApiServer", "http://127.0.0.1:18081"));
			runner.launch();
			runner.run(3000, 60000);
			// The version reply had no config, so the stored editor and menus are kept.
			assertEquals("shearersupply", db.getSetting("CurrentEditor").getValue());
			assertEquals(18, db.getAllMenuWithParent("").size());

			// This reply reports an update with a config, which leads the app to fetch the
			// truncated zip.
			reply[0] = "{\"success\":\"1\",\"status\":\"updated\",\"config\":{\"config\":{\"CurrentEditor\":\"shearersupply\"}}}";
			Activity loading = runner.launch();
			runner.until(() -> loading.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE, 30000);
			// No intent was started, and the stored menus are unchanged.
			assertNull(AppRunner.next());
			assertEquals(18, db.getAllMenuWithParent("").size());
		} finally {
			// The server is stopped even when an assertion fails, which frees port 18081.
			other.stop(0);
		}
	}

	@Test
	public void serverDownRetriesThreeTimesThenRetryAndSkipOpenTheStoredApp() throws Exception {
		DatabaseHandler db = AppRunner.db();
		// These settings stand in for an earlier run; port 9 refuses connections.
		for (String[] s : new String[][] { { "CurrentApiServer", "http://127.0.0.1:9" }, { "CurrentEditor", "shearersupply" },
				{ "IconBackground", "" }, { "IconBackgroundBlur", "background.png" } })
			db.addDBSetting(new DBSetting(0, s[0], s[1]));
		AppRunner runner = new AppRunner();
		Activity loading = runner.launch();
		runner.until(() -> loading.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE, 30000);
		assertEquals("Please turn on WIFI/3G", ShadowToast.getTextOfLatestToast());
		// The toast count fixes how many failed attempts the loading screen reports.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.btn_skip).getVisibility());
		// Skip opens the splash screen from the stored settings.
		loading.findViewById(R.id.btn_skip).performClick();
		runner.run(1000, 5000);
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
	}

	@Test
	@Config(shadows = AppRunner.PreviewBuild.class)
	public void previewBuildAsksForACodeAndLoadsThatApp() throws Exception {
		AppRunner runner = new AppRunner();
		Activity loading = runner.launch();
		assertEquals(View.VISIBLE, loading.findViewById(R.id.preview_appcode_popup).getVisibility());
		// An invalid code leaves the loading screen in front with its popup still showing.
		assertEquals(loading, runner.preview("NOPE"));
		assertEquals(View.VISIBLE, loading.findViewById(R.id.preview_appcode_popup).getVisibility());
		assertEquals("Preview code NOPE entered is not valid", ShadowToast.getTextOfLatestToast());

		// A valid code loads that app's config, including its editor and theme prefix.
		runner.preview("BIKE1");
		DatabaseHandler db = AppRunner.db();
		assertEquals("bikeshop", db.getSetting("CurrentEditor").getValue());
		assertEquals("BikeShop", db.getSetting("theme_prefix").getValue());
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
	}
}
