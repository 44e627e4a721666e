/*
 * Holds shared keys, user-facing messages and the HTTP timeout, together with static helpers for
 * HTTP requests and input checks. getNewHttpClient builds an async client with TimeOut applied,
 * and returnFailure turns a failed request into a toast and a log line, as
 * ActivityMenuClickListener's donation request also does inline. The other helpers strip
 * backslashes from JSON strings and validate email and phone text against the platform patterns.
 */
package bvn.moball01;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class Constants {
	
	public static final String TAG = "T4JTwitterLogin";

	// Shared preference keys
	public static final String PREFERENCE_NAME = "twitter_oauth";
	public static final String PREF_KEY_TOKEN = "oauth_token";
	public static final String PREF_KEY_SECRET = "oauth_token_secret";

	// Twitter OAuth
	public static final String TWITTER_CALLBACK_URL = "x-oauthflow-twitter://twitterlogin";
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	
	//messages
	public static final String MsgNoConnection = "Please turn on WIFI/3G.";
	/**
	 * Shown in a toast when a connect or socket timeout ends a request.
	 */
	public static final String MsgTimedOut = "Connection timed out. Device cannot connect to server, please try again later.";
	public static final String MsgWrongUrl = "";
	public static final String MsgUploadAvatarFailed = "Failed to update the avatar, please contact your administrator!";
	public static final String MsgUploadFailed = "Unfortunately! We cannot upload your content for now, please try again later!";
	//timeout
	public static final int TimeOut = 60000;	//60s
	
	//local image keys
	public static final String IconAppLogo = "IconAppLogo";
	public static final String IconAppLogoSplash = "IconAppLogoSplash";
	public static final String IconBackground = "IconBackground";
	public static final String IconBackgroundBlur = "IconBackgroundBlur";
	
	/**
	 * KEYS
	 */
	public static final String IbeaconStored = "IbeaconStored";
	
	
	/**
	 * Registers plain sockets for http on port 80 and the default SSL factory for https on port
	 * 443. If any step throws, it falls back to a default AsyncHttpClient, so the caller always
	 * gets a client with the timeout set.
	 */
	public static AsyncHttpClient getNewHttpClient() {
		AsyncHttpClient client;
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams httpParameters = new BasicHttpParams();
	        // Requests use HTTP/1.1 with UTF-8 as the content charset.
	        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        client = new AsyncHttpClient(registry);
	        client.setTimeout(Constants.TimeOut);
	    } catch (Exception e) {
	    	client = new AsyncHttpClient();
	    	client.setTimeout(Constants.TimeOut);
	    }
	    
	    return client;
	}
	
	/**
	 * A missing key gives "" because of optString, and then every backslash is removed. For
	 * example, "a\/b" becomes "a/b".
	 */
	public static String getClearData(JSONObject data, String title){
		return data.optString(title).replaceAll("\\\\", "");
	}

	/**
	 * Null or empty input returns false, and the whole text must match the pattern, not just part
	 * of it.
	 */
	public static boolean isValidEmail(CharSequence target) {
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public static boolean isValidPhone(CharSequence target) {
	    return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
	}
	
	/**
	 * With status 0 the toast depends on the exact throwable class; with any other status, such as
	 * 404, the throwable's own message is shown. Both cases always log the status, cause, body and
	 * class.
	 */
	public static void returnFailure(Context context, int statusCode, Header[] headers, String responseString, Throwable error){
		if (statusCode == 0) {
			if (error.getClass().equals(IOException.class)) {
		        Toast.makeText(context, Constants.MsgNoConnection, Toast.LENGTH_LONG).show();
		    } else if (error.getClass().equals(MalformedURLException.class)) {
		    	Toast.makeText(context, Constants.MsgWrongUrl, Toast.LENGTH_LONG).show();
		    } else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class) ) {
		    	Toast.makeText(context, Constants.MsgTimedOut, Toast.LENGTH_LONG).show();
		    }
		}
		else{
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
		}
    	System.out.println("CODE ERROR: " +  statusCode);
    	System.out.println("error:" + error.getCause()+ " body: " + responseString + " // "
    	+ error.getClass() + " // " + error.getMessage());
	}
}
