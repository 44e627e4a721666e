/*
 * Drives the sign-in screen under Robolectric. Each test reaches LoginActivity through
 * signInScreen, taps one sign-in route, lets the shared AppRunner advance, then checks the screen
 * it ends on, the latest toast and the user the database reports as current. The Facebook Session
 * user is static state that one test sets and the @After method clears. twitterSignIn stands in
 * for the WebView: it posts a form to the page the Twitter screen loaded, hands the redirect to
 * the WebView client and passes that screen's result back to the sign-in screen.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DBUser;

import com.facebook.Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen, from the app's start on the stub server (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The toast expected after a refused customer-number or standard-field sign-in.
	 */
	private static final String FAILED = "Login failed, please try again";
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own runner.
	 */
	private final AppRunner runner = new AppRunner();

	@After
	public void signOutOfFacebook() {
		// Session's user is static, so without this the user set in the Facebook test would carry
		// into the tests after it.
		Session.setUser(null);
	}

	@Test
	public void facebookSignsInTheDeviceAccountAndRegistersIt() throws Exception {
		// With no editor, the main app's sign-in screen is used.
		Activity login = signInScreen(null);
		login.findViewById(R.id.register_facebook_button).performClick();
		runner.run(1000, 10000);
		// No Session user has been set yet, so this first tap fails with this toast and the
		// sign-in screen stays up for the second tap.
		assertEquals("Please re-check your WIFI/3G! Or may be there is a problem with our Facebook App. Please contact our Administrator!",
				ShadowToast.getTextOfLatestToast());

		Map<String, Object> me = new HashMap<String, Object>();
		me.put("id", "100200300");
		me.put("name", "Jo Shearer");
		me.put("first_name", "Jo");
		me.put("last_name", "Shearer");
		me.put("email", "jo.shearer@example.com");
		me.put("gender", "female");
		me.put("birthday", "04/23/1990");
		// Name, email and id from this map are the values read back from the stored user below;
		// with it set, the same button now succeeds.
		Session.setUser(me);
		login.findViewById(R.id.register_facebook_button).performClick();
		// A successful sign-in leaves the runner on the main menu.
		assertTrue(runner.run(2000, 30000) instanceof MainMenuActivity);
		DBUser user = AppRunner.db().getCurrentUser();
		assertEquals("Jo Shearer", user.getDISPLAY_NAME());
		assertEquals("jo.shearer@example.com", user.getEMAIL());
		assertEquals("100200300", user.getFACEBOOK_ID());
	}

	@Test
	public void twitterSignInCancelledLeavesTheSignInScreenAndCompletedRegistersTheAccount() throws Exception {
		Activity login = signInScreen(null);
		// This form body answers Twitter's page as a cancelled sign-in.
		twitterSignIn(login, "cancel=Cancel");
		assertFalse(runner.run(1000, 10000) instanceof MainMenuActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("problem with our Twitter App"));
		// A cancelled sign-in stores no current user.
		assertEquals(null, AppRunner.db().getCurrentUser());

		// The display name checked below differs from the username sent here, so the stored
		// details come from the stub server's account and not from the form.
		twitterSignIn(login, "username=woolclasser&password=fleece42");
		assertTrue(runner.run(2000, 30000) instanceof MainMenuActivity);
		DBUser user = AppRunner.db().getCurrentUser();
		assertEquals("Wendy Classer", user.getDISPLAY_NAME());
		assertEquals("woolclasser", user.getTWITTER());
		// The avatar URL is built on the stub server's base address, so it is compared against
		// server().base and not against a fixed string.
		assertEquals(AppRunner.server().base + "/images/avatar.png", user.getAVATAR_URL());
	}

	@Test
	public void customerNumberIsRefusedWhenEmptyAndRegisteredOtherwise() throws Exception {
		// This editor's app shows the customer-number field on its sign-in screen.
		Activity login = signInScreen("bikeshop-customers");
		assertEquals(View.VISIBLE, login.findViewById(R.id.customer_number_layout).getVisibility());
		// An empty customer number keeps LoginActivity up and shows FAILED.
		login.findViewById(R.id.btn_sign_in_customer_number).performClick();
		assertTrue(runner.run(1000, 10000) instanceof LoginActivity);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

		// The typed number becomes the new user's display name.
		AppRunner.type(login, R.id.sign_in_customer_number, "C-1042");
		login.findViewById(R.id.btn_sign_in_customer_number).performClick();
		assertTrue(runner.run(2000, 30000) instanceof MainMenuActivity);
		assertEquals("C-1042", AppRunner.db().getCurrentUser().getDISPLAY_NAME());
	}

	@Test
	public void standardFieldMustBeChosenFromTheConfigsList() throws Exception {
		// This editor's config fills the spinner with 3 entries, the first being the prompt "Your
		// riding"; submitting the prompt is refused.
		Activity login = signInScreen("bikeshop-fields");
		Spinner field = (Spinner) login.findViewById(R.id.spinner_standard_field);
		assertEquals("Your riding", field.getSelectedItem());
		assertEquals(3, field.getCount());
		login.findViewById(R.id.btn_sign_in_standard_field).performClick();
		assertTrue(runner.run(1000, 10000) instanceof LoginActivity);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

		// Index 1 is the first real choice, and the user is then registered with REGISTER_WITH
		// "standard_fields".
		field.setSelection(1);
		login.findViewById(R.id.btn_sign_in_standard_field).performClick();
		assertTrue(runner.run(2000, 30000) instanceof MainMenuActivity);
		assertEquals("standard_fields", AppRunner.db().getCurrentUser().getREGISTER_WITH());
	}

	@Test
	public void poweredByOpensItsPageAndSkipOpensTheMainMenu() throws Exception {
		Activity login = signInScreen(null);
		login.findViewById(R.id.powerby).performClick();
		Activity page = runner.run(1000, 10000);
		assertTrue(page instanceof WebViewActivity);
		assertTrue(AppRunner.text(page).contains("Powered by"));
		// The page is loaded from the app's power_by_url string resource.
		assertEquals(login.getString(R.string.power_by_url), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// The sign-in screen still works after the page opened; Skip reaches the main menu with no
		// current user stored.
		login.findViewById(R.id.skip_login).performClick();
		assertTrue(runner.run(2000, 30000) instanceof MainMenuActivity);
		assertEquals(null, AppRunner.db().getCurrentUser());
	}

	/** Starts the app (as the given editor's app, or the main app) up to its sign-in screen. */
	private Activity signInScreen(String editor) throws Exception {
		// The setting is added before launch(), so the app starts as this editor's app.
		if (editor != null)
			AppRunner.db().addDBSetting(new DBSetting(0, "CurrentEditor", editor));
		runner.launch();
		// The test fails here unless the runner ends on LoginActivity.
		Activity login = runner.run(3000, 120000);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	/**
	 * Taps Twitter sign-in, answers Twitter's sign-in page (with the form the user sends there) as
	 * the WebView would, and hands the result back to the sign-in screen.
	 */
	private void twitterSignIn(Activity login, String form) throws Exception {
		login.findViewById(R.id.register_twitter_button).performClick();
		Activity twitter = runner.run(500, 10000);
		assertTrue(twitter instanceof T4JTwitterLoginActivity);
		WebView web = (WebView) twitter.findViewById(R.id.twitter_login_web_view);
		// Waits until the WebView has been asked to load a URL, which is the stub server's sign-in
		// page.
		assertTrue(runner.until(() -> shadowOf(web).getLastLoadedUrl() != null, 20000));

		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location, the callback URL, can be handed to
		// the WebView client.
		page.setInstanceFollowRedirects(false);
		page.setDoOutput(true);
		// With setDoOutput set, writing the body makes this a POST of the form.
		page.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(302, page.getResponseCode());
		// Calling the client's shouldOverrideUrlLoading with the Location mimics the WebView
		// navigating to the callback.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		// The Twitter screen finishes by itself once it has handled the callback.
		assertTrue(runner.until(twitter::isFinishing, 20000));
		// Robolectric does not deliver activity results by itself; receiveResult calls the sign-in
		// screen's onActivityResult with the Twitter screen's result code.
		shadowOf(login).receiveResult(twitter.getIntent(), shadowOf(twitter).getResultCode(), null);
	}
}
