package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void loadingScreenStoresConfigAndFilesThenSplashOpensSignIn() throws Exception {
		AppRunner runner = new AppRunner();
		runner.launch();
		Activity last = runner.run(3000, 120000);
		DatabaseHandler db = new DatabaseHandler(last);
		assertEquals("shearersupply", db.getSetting("CurrentEditor").getValue());
		assertEquals(AppRunner.server().base, db.getSetting("CurrentApiServer").getValue());
		assertEquals(18, db.getAllMenuWithParent("").size());
		assertEquals(1, db.getAllIbeacons().size());
		for (String image : new String[] { "background.png", "logo.png", "logo_splash.png", "icon_news.png" })
			assertTrue(image, last.getFileStreamPath(image).length() > 0);
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
		// The config asks for a signed-in user and there is none.
		assertTrue(last instanceof LoginActivity);
	}

	@Test
	public void serverDownRetriesThreeTimesThenRetryAndSkipOpenTheStoredApp() throws Exception {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		for (String[] s : new String[][] { { "CurrentApiServer", "http://127.0.0.1:9" }, { "CurrentEditor", "shearersupply" },
				{ "IconBackground", "" }, { "IconBackgroundBlur", "background.png" } })
			db.addDBSetting(new DBSetting(0, s[0], s[1]));
		AppRunner runner = new AppRunner();
		Activity loading = runner.launch();
		runner.until(() -> loading.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE, 30000);
		assertEquals("Please turn on WIFI/3G", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.btn_skip).getVisibility());
		loading.findViewById(R.id.btn_skip).performClick();
		runner.run(1000, 5000);
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
	}

	@Test
	@Config(shadows = PreviewBuild.class)
	public void previewBuildAsksForACodeAndLoadsThatApp() throws Exception {
		AppRunner runner = new AppRunner();
		Activity loading = runner.launch();
		View popup = loading.findViewById(R.id.preview_appcode_popup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		((EditText) loading.findViewById(R.id.preview_appcode_text)).setText("NOPE");
		loading.findViewById(R.id.preview_appcode_submit).performClick();
		runner.until(() -> popup.getVisibility() == View.VISIBLE, 10000);
		assertEquals("Preview code NOPE entered is not valid", ShadowToast.getTextOfLatestToast());

		((EditText) loading.findViewById(R.id.preview_appcode_text)).setText("BIKE1");
		loading.findViewById(R.id.preview_appcode_submit).performClick();
		runner.run(3000, 60000);
		DatabaseHandler db = new DatabaseHandler(loading);
		assertEquals("bikeshop", db.getSetting("CurrentEditor").getValue());
		assertEquals("BikeShop", db.getSetting("theme_prefix").getValue());
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
	}

	/** A preview build: the app's IsPreviewApp string reads "yes". */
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
}
