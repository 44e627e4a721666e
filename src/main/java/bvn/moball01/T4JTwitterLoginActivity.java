/*
 * Runs Twitter's OAuth sign-in. onCreate builds a Twitter client from the consumer key and secret
 * extras, then getRequestToken fetches a request token on a background thread and loads its
 * authentication page in the WebView. When that page redirects to the callback URL, the verifier
 * is exchanged on another thread for an access token, and the credentials are checked. Every
 * outcome ends in finishWithResult. requestToken is shared state: getAccessToken relies on
 * getRequestToken having stored it first.
 */
package bvn.moball01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth) in a WebView, with the consumer key and secret the caller puts in the
 * extras. Finishes with result 1 when the user is signed in (see getCurrentUser), 2 when not.
 */
public class T4JTwitterLoginActivity extends Activity {
	// result codes LoginActivity.onActivityResult switches on
	private static final int RESULT_LOGIN_SUCCESS = 1;
	private static final int RESULT_LOGIN_FAILED = 2;

	/**
	 * Static, so it outlives the activity; it is only replaced by a later successful login and is
	 * never cleared on failure.
	 */
	private static User currentUser;

	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webView;

	/** The user signed in last, or null. */
	public static User getCurrentUser() {
		return currentUser;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(getIntent().getStringExtra("twitter_consumer_key"));
		builder.setOAuthConsumerSecret(getIntent().getStringExtra("twitter_consumer_secret"));
		twitter = new TwitterFactory(builder.build()).getInstance();

		webView = (WebView) findViewById(R.id.twitter_login_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Twitter sends the browser back to the callback URL once the user has answered
				if (url.startsWith(Constants.TWITTER_CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter(
							Constants.IEXTRA_OAUTH_VERIFIER);
					if (verifier == null) {
						// denied
						finishWithResult(RESULT_LOGIN_FAILED, null);
					} else {
						getAccessToken(verifier);
					}
					// Returning true keeps the WebView from loading the callback URL itself; other
					// pages return false and load normally.
					return true;
				}
				return false;
			}
		});

		getRequestToken();
	}

	private void getRequestToken() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A network call, so it runs off the UI thread; the WebView may only be
					// touched on the UI thread, hence runOnUiThread.
					requestToken = twitter.getOAuthRequestToken(Constants.TWITTER_CALLBACK_URL);
					final String authUrl = requestToken.getAuthenticationURL();
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl(authUrl);
						}
					});
				} catch (TwitterException e) {
					Log.e(Constants.TAG, "Request token failed: " + e.getMessage());
					finishWithResult(RESULT_LOGIN_FAILED, null);
				}
			}
		}).start();
	}

	private void getAccessToken(final String verifier) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The access token is kept inside the twitter instance, and verifyCredentials
					// uses it.
					twitter.getOAuthAccessToken(requestToken, verifier);
					User user = twitter.verifyCredentials();
					finishWithResult(RESULT_LOGIN_SUCCESS, user);
				} catch (TwitterException e) {
					Log.e(Constants.TAG, "Access token failed: " + e.getMessage());
					finishWithResult(RESULT_LOGIN_FAILED, null);
				}
			}
		}).start();
	}

	/**
	 * Called from worker threads, so the work is posted to the UI thread; a null user leaves
	 * currentUser unchanged.
	 */
	private void finishWithResult(final int resultCode, final User user) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (user != null) {
					currentUser = user;
				}
				setResult(resultCode);
				finish();
			}
		});
	}
}
