/*
 * Shows the login screen and registers the user with the app's API server by one of four routes:
 * Facebook, Twitter, a typed customer number, or a dropdown choice built from the theme_labels
 * setting. onCreate picks the layout and the visible sign-in controls from CommonHelper theme
 * checks and database settings. It also stores the first dropdown's label and id in fields that
 * generateStandardFieldJson later reads. Each route posts the same action=register form to
 * getCurrentApiServer() plus /api/moball/action, and a reply whose success is 1 saves a logged-in
 * DBUser row and starts MainMenuActivity. Twitter login runs in a separate activity whose result
 * comes back through onActivityResult, and every other activity result is handed to the active
 * Facebook session.
 */
package bvn.moball01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bvn.moball01.adapter.LoginSpinnerAdapter;
import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DBUser;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.fragments.SponsoredFragment;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomText;

import com.androidquery.AQuery;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.User;

/**
 * The public methods that take a single View argument have no caller in this class; that signature
 * is the one Android requires for click handlers named in layout XML.
 */
public class LoginActivity extends FragmentActivity {
	private CommonHelper commonHelper;
	/**
	 * Kept so the anonymous HTTP handlers can pass the activity to Toast.makeText, since a bare
	 * this inside those handlers refers to the handler object.
	 */
	private final Activity thisActivity = this;
	/**
	 * Label and id of the first theme_labels entry, written in onCreate for sign-in type 3 and
	 * read by generateStandardFieldJson. They keep their empty and zero defaults when the sign-in
	 * type is not 3 or the setting is absent.
	 */
	private String dropdownLabel = "";
	private int dropdownId = 0;

	// twitter
	private static final int TWITTER_LOGIN_REQUEST_CODE = 1;

	/**
	 * Picks the layout with checkThemeBikeShop. The bike-shop layout shows the logo and one
	 * sign-in section chosen by checkThemeSigninType. The other layout shows optional Facebook and
	 * Twitter buttons and can hide the powered-by text. Both then draw the blurred background and
	 * add the sponsor fragment. The NewApi suppression covers setBackground, which is guarded by
	 * the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonHelper = new CommonHelper(getApplicationContext());

		DatabaseHandler db = new DatabaseHandler(getApplicationContext());

		// checkThemeSigninType is called again in each branch. A value other than 1, 2 or 3 leaves
		// all three sign-in sections hidden.
		if (commonHelper.checkThemeBikeShop()) {
			setContentView(R.layout.bikeshop_activity_login);

			AQuery aq = new AQuery(this);
			// Unlike the theme_labels, HidePowerBy and IconBackgroundBlur lookups, this
			// IconAppLogo lookup is not null-checked, so the bike-shop layout relies on that
			// setting being present.
			aq.id(R.id.splash_logo).image(
					commonHelper.getImageInternal(db.getSetting("IconAppLogo")
							.getValue(), "mainLogo"));
			// draw login type
			if (commonHelper.checkThemeSigninType() == 1) {
				findViewById(R.id.social_network_layout).setVisibility(
						View.VISIBLE);
				if (commonHelper.checkSignInWithFacebook()) {
					findViewById(R.id.btn_sign_in_facebook).setVisibility(
							View.VISIBLE);
				}
				if (commonHelper.checkSignInWithTwitter()) {
					findViewById(R.id.btn_sign_in_twitter).setVisibility(
							View.VISIBLE);
				}
			} else if (commonHelper.checkThemeSigninType() == 2) {
				findViewById(R.id.customer_number_layout).setVisibility(
						View.VISIBLE);
			} else if (commonHelper.checkThemeSigninType() == 3) {
				DBSetting themeLabels = db.getSetting("theme_labels");
				if (themeLabels != null) {
					try {
						// theme_labels is read as a JSON array of objects, each with label, id and
						// an options array whose elements carry an option string, e.g.
						// [{"label":"Club","id":5,"options":[{"option":"A"},{"option":"B"}]}].
						JSONArray labels = new JSONArray(themeLabels.getValue());
						// only the first label is used
						for (int i = 0; i < labels.length(); i++) {
							List<String> dropdowndata = new ArrayList<String>();
							JSONObject dropdowns = labels.getJSONObject(i);

							this.dropdownLabel = dropdowns.optString("label");
							this.dropdownId = dropdowns.optInt("id");
							JSONArray options = dropdowns
									.optJSONArray("options");
							// Only the option string of each option object goes into the list;
							// other keys in those objects are ignored.
							for (int j = 0; j < options.length(); j++) {
								dropdowndata.add(options.optJSONObject(j)
										.optString("option"));
							}
							// set default dropdown
							dropdowndata.add(this.dropdownLabel);

							LoginSpinnerAdapter adap = new LoginSpinnerAdapter(
									this, R.layout.spinner_item, dropdowndata);
							adap.setDropDownViewResource(R.layout.spinner_checked_item);
							Spinner spinner = (Spinner) this
									.findViewById(R.id.spinner_standard_field);
							spinner.setAdapter(adap);
							// The label is added after the options and is selected here, so the
							// spinner starts on the label as a placeholder. With options A and B
							// and label Club, the list is [A, B, Club] and index 2 is selected.
							spinner.setSelection(dropdowndata.size() - 1);
							// Because the loop stops after building the spinner, dropdownLabel and
							// dropdownId always match the single spinner on screen.
							break;
						}
					} catch (JSONException e) {
						// A parse failure leaves the spinner without an adapter, but the section
						// is still made visible below.
						e.printStackTrace();
					}
				}
				findViewById(R.id.standard_field_layout).setVisibility(
						View.VISIBLE);
			}
		} else {
			setContentView(R.layout.activity_login);
			// display powered by
			DBSetting setting = db.getSetting("HidePowerBy");
			if (setting != null) {
				System.out.println("power " + setting.getValue());
				// The value is parsed as an integer, so only 1 hides the powered-by text. A
				// non-numeric value makes Integer.valueOf throw NumberFormatException.
				if (Integer.valueOf(setting.getValue()) == 1) {
					CustomText powerby = (CustomText) this
							.findViewById(R.id.powerby);
					// findViewById returns null when the layout has no powerby view, and this
					// guard covers that case.
					if (powerby != null) {
						powerby.setVisibility(View.GONE);
					}
				}
			}

			// In this layout the buttons are register_facebook_button and register_twitter_button,
			// not the btn_sign_in ids used by the bike-shop layout. Each appears only when its
			// CommonHelper check passes.
			if (commonHelper.checkSignInWithFacebook()) {
				View fbSignin = findViewById(R.id.register_facebook_button);
				fbSignin.setVisibility(View.VISIBLE);
			}
			if (commonHelper.checkSignInWithTwitter()) {
				View twSignin = findViewById(R.id.register_twitter_button);
				twSignin.setVisibility(View.VISIBLE);
			}
		}
		
		// draw background
		LinearLayout img = (LinearLayout) findViewById(R.id.app_blur_background);
		// When IconBackgroundBlur is unset, the layout's own background stays. Both layouts need
		// an app_blur_background LinearLayout, because img is used without a null check.
		if (db.getSetting("IconBackgroundBlur") != null) {
			Drawable backgroundDrawable = commonHelper.getImageInternal(db
					.getSetting("IconBackgroundBlur").getValue(), "background");
			// setBackground exists from API 16 onward, which is the reason for the NewApi
			// suppression on onCreate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				img.setBackground(backgroundDrawable);
			} else {
				// back compatibility with android versions below 4.1
				img.setBackgroundDrawable(backgroundDrawable);
			}
		}
	
		// sponsors fragment
		if (findViewById(R.id.sponsor_placeholder) != null) {
			// On recreation the fragment manager restores the SponsoredFragment that was added
			// before, so adding it again would stack a second copy. Returning here skips nothing
			// else, because this is the last step of onCreate.
			if (savedInstanceState != null) {
				return;
			}
			SponsoredFragment sponsoredFragment = new SponsoredFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.sponsor_placeholder,
					sponsoredFragment).commit();
		}
	}

	/**
	 * Request code 1 comes from twitterLogin. Result code 1 means the Twitter activity holds a
	 * user; 2 and any other code only show an error toast and log. Every other request code is
	 * passed to the active Facebook session so it can finish the login that openActiveSession
	 * started.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TWITTER_LOGIN_REQUEST_CODE) {
			switch (resultCode) {
			case 1:
				// Twitter Login Success
				User twitterUser = T4JTwitterLoginActivity.getCurrentUser();
				// A null user ends this case with no request, no dialog and no message.
				if (twitterUser != null) {
					// Twitter's registerdata is a JSON object with username, name and avatar. A
					// put failure is only printed, so the object may lack keys but is still sent.
					JSONObject regData = new JSONObject();
					try {
						regData.put("username", twitterUser.getScreenName());
						regData.put("name", twitterUser.getName());
						regData.put("avatar", twitterUser.getProfileImageURL());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					final String registerdata = regData.toString();
					// The numeric Twitter id is sent as text as registerid, e.g. 12345 becomes
					// "12345".
					final String registerid = String.valueOf(twitterUser
							.getId());
					final String fullName = twitterUser.getName();
					// Each of the three response callbacks below dismisses this dialog.
					final ProgressDialog dialog = ProgressDialog.show(this,
							"Login", "...");

					// Prepare params
					RequestParams params = new RequestParams();
					// These form fields match the other three routes; only register_with,
					// registerid, registerdata and email differ. push_token is the GCM
					// registration id for this app.
					params.put("action", "register");
					params.put("editor", commonHelper.getCurrentEditor());
					params.put("appcode", commonHelper.getPushWooshAppCode());
					params.put("deviceid", commonHelper.getDeviceId());
					params.put("registerdata", registerdata);
					params.put("deviceinfo", "android");
					params.put("register_with", "twitter");
					params.put("registerid", registerid);
					params.put("push_token", GCMRegistrar.getRegistrationId(getApplicationContext()));
					// This flow gets no email from Twitter, so an empty value is sent and later
					// stored.
					params.put("email", "");


					AsyncHttpClient client = new AsyncHttpClient();
					// Constants.TimeOut bounds the connection. When it expires, onFailure receives
					// a timeout exception and shows the timeout toast.
					client.setTimeout(Constants.TimeOut);
					client.post(commonHelper.getCurrentApiServer()
							+ "/api/moball/action", params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject mainObject) {
									try {
										// getInt throws JSONException when success is missing or
										// not numeric. That case is only printed, so no toast
										// appears, but the dialog is still dismissed after the
										// catch.
										int success = mainObject
												.getInt("success");
										// Only success equal to 1 saves the user. Any other number
										// shows the generic failure toast and leaves the user on
										// this screen.
										if (success == 1) {
											DatabaseHandler db = new DatabaseHandler(
													getApplicationContext());

											// Store in database
											DBUser dbUser = new DBUser();
											// Twitter supplies no name parts, email, address or
											// birth date here, so those columns get empty strings.
											// The full name becomes DISPLAY_NAME, the screen name
											// goes into TWITTER and the profile image URL into
											// AVATAR_URL.
											dbUser.setEMAIL(""); // email
											dbUser.setFIRST_NAME(""); // first
																		// name
											dbUser.setLAST_NAME(""); // last
																		// name
											dbUser.setDISPLAY_NAME(fullName);
											dbUser.setREGISTER_WITH("twitter");
											dbUser.setIPCODE("");
											dbUser.setADDRESS("");
											dbUser.setCITY("");
											dbUser.setGENDER("");
											dbUser.setDOB("");
											dbUser.setTWITTER(twitterUser
													.getScreenName());
											dbUser.setAVATAR_URL(twitterUser
													.getProfileImageURL());
											dbUser.setAVATAR_NAME("");
											dbUser.setIS_LOGGED_IN(1);
											// IS_LOGGED_IN 1 and LAST_LOGIN, the device's local
											// time formatted as yyyy-MM-dd HH:mm:ss, are set the
											// same way in all four routes before addDBUser writes
											// the row.
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											Date date = new Date();
											dbUser.setLAST_LOGIN(dateFormat
													.format(date));

											db.addDBUser(dbUser); // set a user;
											// This activity is not finished here, so it stays on
											// the back stack beneath the main menu.
											startMainMenuActivity();

										} else {
											showMessage("Login failed, please try again");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}

								// Called when the error body parses as a JSON object. A status of
								// 0 means no HTTP response arrived, so the toast is chosen by the
								// exception's exact class. Because getClass().equals is used, a
								// subclass such as UnknownHostException matches none of the
								// branches and only the log lines run.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										JSONObject errorResponse) {
									if (statusCode == 0) {
										if (error.getClass().equals(
												IOException.class)) {
											Toast.makeText(thisActivity,
													"Please turn on WIFI/3G.",
													Toast.LENGTH_LONG).show();
										} else if (error
												.getClass()
												.equals(MalformedURLException.class)) {
											Toast.makeText(thisActivity, "",
													Toast.LENGTH_LONG).show();
										} else if (error
												.getClass()
												.equals(ConnectTimeoutException.class)
												|| error.getClass()
														.equals(SocketTimeoutException.class)) {
											Toast.makeText(
													thisActivity,
													"Connection timed out. Device cannot connect to server, please try again later.",
													Toast.LENGTH_LONG).show();
										}
									}
									// Logging and dismissal run for every failure, including HTTP
									// error statuses, which get no toast.
									System.out
											.println("CODE ERROR: " + statusCode);
									System.out.println("error:"
											+ error.getCause() + " // "
											+ error.getClass() + " // "
											+ error.getMessage());
									dialog.dismiss();
								}

								// Overload for error bodies that are not a JSON object. It picks
								// the same toasts by the same exact-class rules as the overload
								// above.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, String response,
										Throwable error) {
									if (statusCode == 0) {
										if (error.getClass().equals(
												IOException.class)) {
											Toast.makeText(thisActivity,
													"Please turn on WIFI/3G.",
													Toast.LENGTH_LONG).show();
										} else if (error
												.getClass()
												.equals(MalformedURLException.class)) {
											Toast.makeText(thisActivity, "",
													Toast.LENGTH_LONG).show();
										} else if (error
												.getClass()
												.equals(ConnectTimeoutException.class)
												|| error.getClass()
														.equals(SocketTimeoutException.class)) {
											Toast.makeText(
													thisActivity,
													"Connection timed out. Device cannot connect to server, please try again later.",
													Toast.LENGTH_LONG).show();
										}
									}
									System.out
											.println("CODE ERROR: " + statusCode);
									System.out.println("error:"
											+ error.getCause() + " // "
											+ error.getClass() + " // "
											+ error.getMessage());
									dialog.dismiss();
								}
							});
				}

				break;
			// Result code 2 is the Twitter activity's failure code. It gets the same toast as
			// unknown codes and differs only in the log text.
			case 2:
				showMessage("Please re-check your WIFI/3G! Or may be there is a problem with our Twitter App. Please contact our Administrator!");
				Log.d("TAG", "TWITTER LOGIN FAIL");
				break;
			default:
				showMessage("Please re-check your WIFI/3G! Or may be there is a problem with our Twitter App. Please contact our Administrator!");
				Log.d("TAG", "TWITTER LOGIN FAIL SOMETHING WRONG");
				break;
			}
		} else {
			// Without this forwarding, the Facebook SDK never sees the login activity's result and
			// the status callback from facebookClick never reaches the opened state.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
	}

	/**
	 * Builds a new Session and opens it for read with the given permissions and callback when a
	 * saved token was loaded or allowLoginUI is true. It first makes that session the active one,
	 * because onActivityResult reaches the login through Session.getActiveSession(). Otherwise it
	 * returns null without opening anything. facebookClick always passes true, so its call always
	 * opens a session, and it ignores the return value.
	 */
	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		// CREATED_TOKEN_LOADED means the Builder found a saved token, so the session can open
		// without showing login UI.
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	/**
	 * Requests public_profile, email and user_birthday and then reacts in the session callback,
	 * which the Facebook SDK calls on each state change. Once the session is open, a me request
	 * loads the profile, and that profile is registered with the server the same way as in the
	 * Twitter route.
	 */
	public void facebookClick(View v) {
		final ProgressDialog dialog = ProgressDialog.show(this, "Login", "...");

		List<String> permissions = new ArrayList<String>();
		permissions.add("public_profile");
		permissions.add("email");
		permissions.add("user_birthday");

		openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				// An open session fetches the profile. OPENING waits quietly, and any other state
				// ends with a toast.
				if (session.isOpened()) {
					Request.newMeRequest(session,
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									System.out.println("user " + user);
									// When the me request returns no user, nothing is sent to the
									// server.
									if (user != null) {
										Gson gson = new Gson();
										// Facebook's registerdata is the whole Graph user map
										// serialized by Gson, so every field the me request
										// returned goes to the server.
										final String registerdata = gson
												.toJson(user.asMap());
										// store this inside the database to
										// communicate to server.
										final String email = user.getProperty(
												"email").toString();
										final String firstName = user
												.getFirstName().toString();
										final String lastName = user
												.getLastName().toString();
										final String fbId = user.getId().toString();
										// The birthday string is stored as DOB without change; no
										// date parsing happens here.
										final String dob = user.getBirthday();
										System.out.println("BDay fb: " + dob);
										final String gender = user.getProperty(
												"gender").toString();
										final String fullName = user.getName()
												.toString();

										// call API to register.
										// Prepare params
										RequestParams params = new RequestParams();
										params.put("action", "register");
										params.put("editor",
												commonHelper.getCurrentEditor());
										params.put("appcode",
												commonHelper
														.getPushWooshAppCode());
										params.put("deviceid",
												commonHelper.getDeviceId());
										params.put("registerdata",
												registerdata);
										params.put("deviceinfo", "android");
										params.put("register_with", "facebook");
										// registerid is the Facebook user id, the same value
										// stored below as FACEBOOK_ID.
										params.put("registerid", user.getId());
										params.put(
												"push_token",
												GCMRegistrar
														.getRegistrationId(getApplicationContext()));
										// This is the only route that sends a real email; the
										// others send an empty string.
										params.put("email", email);

										AsyncHttpClient client = new AsyncHttpClient();
										client.setTimeout(Constants.TimeOut);
										client.post(
												commonHelper
														.getCurrentApiServer()
														+ "/api/moball/action",
												params,
												new JsonHttpResponseHandler() {

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															JSONObject mainObject) {
														try {
															int success = mainObject
																	.getInt("success");
															if (success == 1) {
																DatabaseHandler db = new DatabaseHandler(
																		getApplicationContext());

																// Store in
																// database
																DBUser dbUser = new DBUser();
																dbUser.setEMAIL(email); // email
																dbUser.setFIRST_NAME(firstName); // first
																// name
																dbUser.setLAST_NAME(lastName); // last
																// name
																dbUser.setDISPLAY_NAME(fullName);
																dbUser.setREGISTER_WITH("facebook");
																dbUser.setIPCODE("");
																dbUser.setADDRESS("");
																dbUser.setCITY("");
																dbUser.setGENDER(gender);
																dbUser.setDOB(dob);
																dbUser.setFACEBOOK_ID(fbId);
																// The avatar URL is the public Graph picture address
																// built from the Facebook id with the large picture
																// type, so no image is downloaded at login.
																dbUser.setAVATAR_URL("http://graph.facebook.com/"
																		+ fbId
																		+ "/picture?type=large");
																dbUser.setAVATAR_NAME("");
																dbUser.setIS_LOGGED_IN(1);
																SimpleDateFormat dateFormat = new SimpleDateFormat(
																		"yyyy-MM-dd HH:mm:ss");
																Date date = new Date();
																dbUser.setLAST_LOGIN(dateFormat
																		.format(date));
																db.addDBUser(dbUser); // set
																// a
																// user;
																startMainMenuActivity();

															} else {
																showMessage("Login failed, please try again");
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														dialog.dismiss();
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															Throwable error,
															JSONObject errorResponse) {
														if (statusCode == 0) {
															if (error
																	.getClass()
																	.equals(IOException.class)) {
																Toast.makeText(
																		thisActivity,
																		"Please turn on WIFI/3G.",
																		Toast.LENGTH_LONG)
																		.show();
															} else if (error
																	.getClass()
																	.equals(MalformedURLException.class)) {
																Toast.makeText(
																		thisActivity,
																		"",
																		Toast.LENGTH_LONG)
																		.show();
															} else if (error
																	.getClass()
																	.equals(ConnectTimeoutException.class)
																	|| error.getClass()
																			.equals(SocketTimeoutException.class)) {
																Toast.makeText(
																		thisActivity,
																		"Connection timed out. Device cannot connect to server, please try again later.",
																		Toast.LENGTH_LONG)
																		.show();
															}
														}
														System.out
																.println("CODE ERROR: "
																		+ statusCode);
														System.out
																.println("error:"
																		+ error.getCause()
																		+ " // "
																		+ error.getClass()
																		+ " // "
																		+ error.getMessage());
														dialog.dismiss();
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															String response,
															Throwable error) {
														if (statusCode == 0) {
															if (error
																	.getClass()
																	.equals(IOException.class)) {
																Toast.makeText(
																		thisActivity,
																		"Please turn on WIFI/3G.",
																		Toast.LENGTH_LONG)
																		.show();
															} else if (error
																	.getClass()
																	.equals(MalformedURLException.class)) {
																Toast.makeText(
																		thisActivity,
																		"",
																		Toast.LENGTH_LONG)
																		.show();
															} else if (error
																	.getClass()
																	.equals(ConnectTimeoutException.class)
																	|| error.getClass()
																			.equals(SocketTimeoutException.class)) {
																Toast.makeText(
																		thisActivity,
																		"Connection timed out. Device cannot connect to server, please try again later.",
																		Toast.LENGTH_LONG)
																		.show();
															}
														}
														System.out
																.println("CODE ERROR: "
																		+ statusCode);
														System.out
																.println("error:"
																		+ error.getCause()
																		+ " // "
																		+ error.getClass()
																		+ " // "
																		+ error.getMessage());
														dialog.dismiss();
													}
												});
									}
								}
							}).executeAsync();
				} else {
					System.out.println("session " + session.toString());
					// OPENING is the intermediate state while the Facebook login UI is shown, so
					// it gets no toast. Closed or failed states do.
					if (session.getState() != SessionState.OPENING) {
						showMessage("Please re-check your WIFI/3G! Or may be there is a problem with our Facebook App. Please contact our Administrator!");
					}
					// The dialog is dismissed in every state that is not open, including OPENING,
					// so it is gone while the Facebook login UI is on screen.
					dialog.dismiss();
				}
			}
		}, permissions);

	}

	/**
	 * Not calling super means the default finish never runs, so this screen can only be left by
	 * starting another activity.
	 */
	@Override
	public void onBackPressed() {
		// back navigation is disabled on the login screen
	}

	/**
	 * Long toast on this activity. The login callbacks use it for a failed server reply, and the
	 * Twitter and Facebook error paths use it too.
	 */
	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Goes to the main menu without writing any DBUser row, so no user is marked as logged in.
	 */
	public void skipLoginClick(View v) {
		startMainMenuActivity();
	}

	/**
	 * Starts MainMenuActivity on top of this one without finishing it. All successful logins and
	 * the skip button end here.
	 */
	private void startMainMenuActivity() {
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens WebViewActivity with the powered-by label and URL from string resources, passed as the
	 * extras label and url.
	 */
	public void powerByClick(View v) {
		Intent i = new Intent();

		i.putExtra("label", this.getString(R.string.power_by));
		i.putExtra("url", this.getString(R.string.power_by_url));
		i.setClass(thisActivity.getApplicationContext(), WebViewActivity.class);
		thisActivity.startActivity(i);

	}

	/**
	 * Passes the consumer key and secret from the app settings as extras, then starts the Twitter
	 * login activity for a result. TWITTER_LOGIN_REQUEST_CODE lets onActivityResult tell that
	 * result apart from Facebook's.
	 */
	public void twitterLogin(View v) {
		System.out.println("Click twitterlogin");
		Intent twitterLoginIntent = new Intent(this,
				T4JTwitterLoginActivity.class);
		System.out.println("TwitterConsumerKey: "
				+ commonHelper.getAppSettingByKey("TwitterConsumerKey"));
		twitterLoginIntent.putExtra("twitter_consumer_key",
				commonHelper.getAppSettingByKey("TwitterConsumerKey"));
		twitterLoginIntent.putExtra("twitter_consumer_secret",
				commonHelper.getAppSettingByKey("TwitterConsumerSecretKey"));
		startActivityForResult(twitterLoginIntent, TWITTER_LOGIN_REQUEST_CODE);
	}

	/**
	 * Sends the typed customer number as registerdata with an empty registerid. The text is not
	 * checked, so an empty field is posted as an empty string and judged only by the server's
	 * success value.
	 */
	public void customerNumberLogin(View v) {
		TextView txtCustomerNumber = (TextView) this
				.findViewById(R.id.sign_in_customer_number);
		final String registerdata =  txtCustomerNumber.getText().toString();

		final ProgressDialog dialog = ProgressDialog.show(this, "Login", "...");

		// Prepare params
		RequestParams params = new RequestParams();
		params.put("action", "register");
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("registerdata", registerdata);
		params.put("deviceinfo", "android");
		params.put("register_with", "customer_number");
		params.put("registerid", "");
		params.put("push_token", GCMRegistrar
				.getRegistrationId(getApplicationContext()));
		params.put("email", "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.TimeOut);
		client.post(commonHelper.getCurrentApiServer() + "/api/moball/action",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject mainObject) {
						// The full server reply is printed before success is read, which helps
						// when the reply lacks that key.
						System.out.println("login by customer number: "
								+ mainObject.toString());
						try {
							int success = mainObject.getInt("success");
							if (success == 1) {
								DatabaseHandler db = new DatabaseHandler(
										getApplicationContext());

								// Store in database
								DBUser dbUser = new DBUser();
								dbUser.setEMAIL(""); // email
								dbUser.setFIRST_NAME("");
								dbUser.setLAST_NAME("");

								// The customer number is this route's only identity, so it also
								// becomes the stored display name. No avatar URL or social id is
								// set.
								dbUser.setDISPLAY_NAME(registerdata);
								dbUser.setREGISTER_WITH("customer_number");
								dbUser.setIPCODE("");
								dbUser.setADDRESS("");
								dbUser.setCITY("");
								dbUser.setGENDER("");
								dbUser.setDOB("");
								dbUser.setAVATAR_NAME("");
								dbUser.setIS_LOGGED_IN(1);

								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date = new Date();
								dbUser.setLAST_LOGIN(dateFormat.format(date));

								db.addDBUser(dbUser); // set a user;
								startMainMenuActivity();

							} else {
								showMessage("Login failed, please try again");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					// Same exact-class toast selection as the Twitter handlers. Only a status of 0
					// gets a toast; any HTTP error status is only logged.
					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							Throwable error,
							JSONObject errorResponse) {
						if (statusCode == 0) {
							if (error.getClass().equals(IOException.class)) {
								Toast.makeText(thisActivity,
										"Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									MalformedURLException.class)) {
								Toast.makeText(thisActivity, "",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									ConnectTimeoutException.class)
									|| error.getClass().equals(
											SocketTimeoutException.class)) {
								Toast.makeText(
										thisActivity,
										"Connection timed out. Device cannot connect to server, please try again later.",
										Toast.LENGTH_LONG).show();
							}
						}
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause()
								+ " // " + error.getClass() + " // "
								+ error.getMessage());
						dialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						if (statusCode == 0) {
							if (error.getClass().equals(IOException.class)) {
								Toast.makeText(thisActivity,
										"Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									MalformedURLException.class)) {
								Toast.makeText(thisActivity, "",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									ConnectTimeoutException.class)
									|| error.getClass().equals(
											SocketTimeoutException.class)) {
								Toast.makeText(
										thisActivity,
										"Connection timed out. Device cannot connect to server, please try again later.",
										Toast.LENGTH_LONG).show();
							}
						}
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause()
								+ " // " + error.getClass() + " // "
								+ error.getMessage());
						dialog.dismiss();
					}
		});
		
	}
	
	/**
	 * Builds the dropdown route's registerdata from the spinner's current item and the label and
	 * id that onCreate kept. With id 5, label Club and A selected, the result is
	 * {"standard_fields":[{"id":5,"index":0,"label":"Club","selected":"A"}]}. index is always 0
	 * because only one dropdown is built. If the placeholder is still selected, selected equals
	 * the label. A JSONException returns an empty string.
	 */
	private String generateStandardFieldJson() {
		
		String returnString = "";
		
		try {
			Spinner spinner = (Spinner) this
					.findViewById(R.id.spinner_standard_field);
			String spinnerText = spinner.getSelectedItem().toString();
			
			JSONObject data = new JSONObject();
			data.put("id", this.dropdownId);
			data.put("index", 0);
			data.put("label", this.dropdownLabel);
			data.put("selected", spinnerText);
			
			JSONArray dropdownData = new JSONArray();
			dropdownData.put(data);
			
			JSONObject standardFieldData = new JSONObject();
			standardFieldData.put("standard_fields", dropdownData);
			
			returnString = standardFieldData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnString;
	}
	
	/**
	 * Posts the dropdown JSON with an empty registerid. The selection is not checked, so a
	 * still-selected placeholder is sent as is.
	 */
	public void standardFieldLogin(View v) {
		final String registerdata = this.generateStandardFieldJson();
		System.out.println("register data: " + registerdata);

		final ProgressDialog dialog = ProgressDialog.show(this, "Login", "...");

		// Prepare params
		RequestParams params = new RequestParams();
		params.put("action", "register");
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("registerdata", registerdata);
		params.put("deviceinfo", "android");
		//the register_with will be 'standard_fields'
		params.put("register_with", "standard_fields");
		params.put("registerid", "");
		params.put("push_token", GCMRegistrar
				.getRegistrationId(getApplicationContext()));
		params.put("email", "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.TimeOut);
		client.post(commonHelper.getCurrentApiServer() + "/api/moball/action",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject mainObject) {
						System.out.println("login by customer number: "
								+ mainObject.toString());
						try {
							int success = mainObject.getInt("success");
							if (success == 1) {
								DatabaseHandler db = new DatabaseHandler(
										getApplicationContext());

								// Store in database
								DBUser dbUser = new DBUser();
								dbUser.setEMAIL(""); // email
								dbUser.setFIRST_NAME("");
								dbUser.setLAST_NAME("");

								// This route carries no name, so the stored display name is the
								// fixed text n/a.
								dbUser.setDISPLAY_NAME("n/a");
								dbUser.setREGISTER_WITH("standard_fields");
								dbUser.setIPCODE("");
								dbUser.setADDRESS("");
								dbUser.setCITY("");
								dbUser.setGENDER("");
								dbUser.setDOB("");
								dbUser.setAVATAR_NAME("");
								dbUser.setIS_LOGGED_IN(1);

								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date = new Date();
								dbUser.setLAST_LOGIN(dateFormat.format(date));

								db.addDBUser(dbUser); // set a user;
								startMainMenuActivity();

							} else {
								showMessage("Login failed, please try again");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					// Same failure handling as the customer-number route: a toast only when no
					// HTTP response arrived, then logging and dismissal.
					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							Throwable error,
							JSONObject errorResponse) {
						if (statusCode == 0) {
							if (error.getClass().equals(IOException.class)) {
								Toast.makeText(thisActivity,
										"Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									MalformedURLException.class)) {
								Toast.makeText(thisActivity, "",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									ConnectTimeoutException.class)
									|| error.getClass().equals(
											SocketTimeoutException.class)) {
								Toast.makeText(
										thisActivity,
										"Connection timed out. Device cannot connect to server, please try again later.",
										Toast.LENGTH_LONG).show();
							}
						}
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause()
								+ " // " + error.getClass() + " // "
								+ error.getMessage());
						dialog.dismiss();
					}

					// Plain-text error bodies take this overload; its behaviour matches the JSON
					// overload above.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						if (statusCode == 0) {
							if (error.getClass().equals(IOException.class)) {
								Toast.makeText(thisActivity,
										"Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									MalformedURLException.class)) {
								Toast.makeText(thisActivity, "",
										Toast.LENGTH_LONG).show();
							} else if (error.getClass().equals(
									ConnectTimeoutException.class)
									|| error.getClass().equals(
											SocketTimeoutException.class)) {
								Toast.makeText(
										thisActivity,
										"Connection timed out. Device cannot connect to server, please try again later.",
										Toast.LENGTH_LONG).show();
							}
						}
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause()
								+ " // " + error.getClass() + " // "
								+ error.getMessage());
						dialog.dismiss();
					}
		});		
	}
}
