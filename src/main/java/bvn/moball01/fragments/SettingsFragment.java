/*
 * Shows and edits the signed-in user's profile as it is stored in the local database. Two panes,
 * profile fields and photo, are switched by a pair of buttons. onActivityCreated binds the views,
 * fills them from the stored DBUser and picks the avatar source. Saving posts the form fields to
 * the server, and only when the reply has success == 1 are the same values written to the local
 * row, which is added if none existed. The photo pane opens the gallery picker. onActivityResult
 * resolves the file's path and name, and uploadContent posts the file and stores the URL the
 * server returns. The handlers share user, db, myCalendar and isEditProfile.
 */
package bvn.moball01.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.R;
import bvn.moball01.datahandler.DBUser;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.SegmentedControlView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
	/**
	 * Request code sent with the gallery pick intent. onActivityResult acts only on a result that
	 * comes back with this value.
	 */
	static final int SELECT_PICTURE = 3;
	Button btnEditProfile;
	Button btnEditPhoto;
	ScrollView svEditPhoto;
	ScrollView svEditProfile;
	Button btnUploadPhoto;
	TextView avatarName;
	/**
	 * Opened in onActivityCreated. user may be null when no row exists. Both save callbacks then
	 * create and add a row and keep it in user, so later saves update that row instead of adding
	 * another.
	 */
	DatabaseHandler db;
	DBUser user;
	private AQuery aq;
	EditText fullName;
	EditText dobText;
	EditText address;
	EditText city;
	EditText zipCode;
	EditText mobilePhone;
	EditText email;
	EditText twitter;
	SegmentedControlView gender;
	/**
	 * True while the profile pane is shown, and true at start. The two tab handlers act only when
	 * this changes. The profile-save callback uses it to choose which success toast to show.
	 */
	Boolean isEditProfile;
	Calendar myCalendar = Calendar.getInstance(); // create an instance
													// of Calendar
	ArrayAdapter<JsonObject> tweetAdapter;
	private CommonHelper commonHelper;

	/**
	 * Only inflates the layout. Views are looked up in onActivityCreated, because getView()
	 * returns the inflated view only after this method has returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_settings, container, false);
	}

	/**
	 * Wires every view and listener in one pass. Its anonymous handlers capture the fields set
	 * here, so those fields must be assigned before any click can occur.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		commonHelper = new CommonHelper(getActivity());
		isEditProfile = true;
		dobText = (EditText) this.getView().findViewById(R.id.txtBirthday);
		btnEditProfile = (Button) this.getView()
				.findViewById(R.id.editProfileBtn);
		btnEditPhoto = (Button) this.getView().findViewById(R.id.editPhotoBtn);
		svEditProfile = (ScrollView) this.getView().findViewById(
				R.id.scrollViewEditProfile);
		svEditPhoto = (ScrollView) this.getView().findViewById(
				R.id.scrollViewEditPhoto);
		btnUploadPhoto = (Button) this.getView()
				.findViewById(R.id.uploadPhotoBtn);
		avatarName = (TextView) this.getView().findViewById(R.id.txtAvatarName);
		// Creating Database
		db = new DatabaseHandler(getActivity().getApplicationContext());
		// The same DBUser object is changed and written back by both save callbacks, so the edits
		// stay in memory for later clicks.
		user = db.getCurrentUser();
		aq = new AQuery(getActivity());
		fullName = (EditText) this.getView().findViewById(R.id.txtFullName);
		address = (EditText) this.getView().findViewById(R.id.txtAddress);
		city = (EditText) this.getView().findViewById(R.id.txtCity);
		zipCode = (EditText) this.getView().findViewById(R.id.txtZipcode);
		mobilePhone = (EditText) this.getView()
				.findViewById(R.id.txtMobilePhone);
		email = (EditText) this.getView().findViewById(R.id.txtEmail);
		twitter = (EditText) this.getView().findViewById(R.id.txtTwitter);
		// Clicking the birthday field opens a date picker instead of taking typed text.
		dobText.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// Seeds the calendar from the stored DOB, not from the field's current text. For
				// example, a stored "05/03/1990" parses to 5 March 1990 and the picker opens
				// there. If parsing fails, the calendar keeps its last value, which is today on
				// the first open.
				if (user != null && user.getDOB() != null
						&& !user.getDOB().equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					try {
						myCalendar.setTime(sdf.parse(user.getDOB()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				DatePickerDialog dpd = new DatePickerDialog(getActivity(), date,
						myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				// Caps the picker at the current moment, so a future birthday cannot be selected.
				dpd.getDatePicker().setMaxDate(new Date().getTime());
				dpd.show();
			}
		});
		gender = (SegmentedControlView) this.getView()
				.findViewById(R.id.segment_geder);
		// The avatar source is chosen in order: a non-blank stored avatar URL, then a profile
		// picture URL built from a non-blank Facebook id, then the app default. Blankness is
		// tested after trim.
		if (user != null) {
			if (user.getAVATAR_URL() != null
					&& !user.getAVATAR_URL().trim().equals("")) {
				// AQuery loads the image with memory and file caching on, a target width of 100
				// and a 1.0 (square) aspect ratio.
				aq.id(R.id.imageAvatar).image(user.getAVATAR_URL(), true, true,
						100, 0, null, 0, 1.0f);
			}
			else if (user.getFACEBOOK_ID() != null
					&& !user.getFACEBOOK_ID().trim().equals("")) {
				aq.id(R.id.imageAvatar).image(
						"http://graph.facebook.com/"
								+ user.getFACEBOOK_ID() + "/picture?type=large",
						true, true, 100, 0, null, 0, 1.0f);
			}
			else {
				aq.id(R.id.imageAvatar).image(
						commonHelper.getAppDefaultAvatar(),
						true, true, 100, 0, null, 0, 1.0f);
			}
			fullName.setText(user.getDISPLAY_NAME());
			// Only "female", trimmed and compared case-insensitively, selects the female button.
			// Any other value selects male.
			if (user.getGENDER().trim().equalsIgnoreCase("female")) {
				gender.check(R.id.btnFemale);
			} else {
				gender.check(R.id.btnMale);
			}
			dobText.setText(user.getDOB());
			address.setText(user.getADDRESS());
			city.setText(user.getCITY());
			// The postcode field is stored in and read from the IPCODE property.
			zipCode.setText(user.getIPCODE());
			mobilePhone.setText(user.getPHONE());
			email.setText(user.getEMAIL());
			twitter.setText(user.getTWITTER());
			avatarName.setText(user.getAVATAR_NAME());

		} else {
			aq.id(R.id.imageAvatar).image(commonHelper.getAppDefaultAvatar(), true, true,
					100, 0, null, 0, 1.0f);
		}

		// This handler and the next mirror each other. Each shows its own pane, hides the other,
		// swaps the two buttons' colours and alpha, and flips isEditProfile. A click on the tab
		// already shown does nothing.
		btnEditProfile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isEditProfile) {
					svEditPhoto.setVisibility(View.GONE);
					svEditProfile.setVisibility(View.VISIBLE);
					btnEditPhoto.setBackgroundColor(Color.parseColor("#FFFFFF"));
					btnEditPhoto.setTextColor(Color.parseColor("#252525"));
					btnEditPhoto.setAlpha(0.5f);
					btnEditProfile.setBackgroundColor(Color
							.parseColor("#252525"));
					btnEditProfile.setTextColor(Color.parseColor("#FFFFFF"));
					btnEditProfile.setAlpha(1);
					isEditProfile = true;
				}
			}
		});
		btnEditPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isEditProfile) {
					svEditPhoto.setVisibility(View.VISIBLE);
					svEditProfile.setVisibility(View.GONE);
					btnEditProfile.setBackgroundColor(Color.parseColor("#FFFFFF"));
					btnEditProfile.setTextColor(Color.parseColor("#252525"));
					btnEditProfile.setAlpha(0.5f);
					btnEditPhoto.setBackgroundColor(Color.parseColor("#252525"));
					btnEditPhoto.setTextColor(Color.parseColor("#FFFFFF"));
					btnEditPhoto.setAlpha(1);
					isEditProfile = false;
				}
			}
		});
		// ACTION_PICK on external images returns the chosen content Uri to onActivityResult with
		// SELECT_PICTURE.
		btnUploadPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentUploadImage = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentUploadImage, SELECT_PICTURE);
			}
		});

		// Both save buttons share one listener. It sends every profile field whichever pane is
		// showing.
		final Button saveButtonPhoto = (Button) this.getView().findViewById(
				R.id.saveBtnPhoto);
		final Button saveButtonProfile = (Button) this.getView().findViewById(
				R.id.saveBtnProfile);

		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				// A name that is empty or only whitespace stops the save before any dialog or
				// request is made.
				if (fullName.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "Please enter your name",
							Toast.LENGTH_LONG).show();
					return;
				} else {

					// Each callback path below dismisses this dialog.
					final ProgressDialog dialog = ProgressDialog.show(
							getActivity(), "Settings", "Saving...");

					// The female button checked gives "female". Every other case gives "male",
					// including a null gender view.
					final String sGener;
					if ((gender != null)
							&& (gender.getCheckedRadioButtonId() == R.id.btnFemale)) {
						sGener = "female";
					} else {
						sGener = "male";
					}

					// Besides the form fields, these carry the editor, app code and device id from
					// CommonHelper. The email text is sent twice, as "email" and "settingemail".
					RequestParams params = new RequestParams();

					params.put("editor", commonHelper.getCurrentEditor());
					params.put("appcode", commonHelper.getPushWooshAppCode());
					params.put("deviceid", commonHelper.getDeviceId());
					params.put("email", email.getText().toString());
					params.put("displayname", fullName.getText().toString());
					params.put("gender", sGener);
					params.put("dob", dobText.getText().toString());
					params.put("address", address.getText().toString());
					params.put("city", city.getText().toString());
					params.put("postcode", zipCode.getText().toString());
					params.put("phone", mobilePhone.getText().toString());
					params.put("settingemail", email.getText().toString());
					params.put("twitter", twitter.getText().toString());

					// The target URL is the current API server joined with the updateprofile_url
					// string resource.
					AsyncHttpClient client = Constants.getNewHttpClient();
					client.post(commonHelper.getCurrentApiServer()
							+ getResources().getString(
									R.string.updateprofile_url), params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject mainObject) {
									try {
										System.out.println(mainObject);
										// getInt throws JSONException when "success" is missing or
										// not numeric. The catch below shows the connect-failure
										// toast.
										int success = mainObject
												.getInt("success");
										if (success == 1) {
											// With no local row, a new DBUser is created and
											// isNewUser chooses addDBUser over updateDBUser.
											int isNewUser = 0;
											if (user == null) {
												user = new DBUser();
												isNewUser = 1;
											}
											user.setDISPLAY_NAME(fullName
													.getText().toString());
											user.setGENDER(sGener);
											user.setDOB(dobText.getText()
													.toString());
											user.setADDRESS(address.getText()
													.toString());
											user.setCITY(city.getText()
													.toString());
											user.setIPCODE(zipCode.getText()
													.toString());
											user.setPHONE(mobilePhone.getText()
													.toString());
											user.setEMAIL(email.getText()
													.toString());
											user.setTWITTER(twitter.getText()
													.toString());
											// Marks the row as logged in and stamps LAST_LOGIN
											// with the current time in the "yyyy-MM-dd HH:mm:ss"
											// pattern.
											user.setIS_LOGGED_IN(1);
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											Date date = new Date();

											user.setLAST_LOGIN(dateFormat
													.format(date));

											if (isNewUser > 0)
												db.addDBUser(user);
											else
												db.updateDBUser(user);

											// Only the toast text depends on the visible pane. The
											// same fields are saved either way.
											if (isEditProfile)
												Toast.makeText(getActivity(),
														"Setting was saved successfully!", 3).show();
											else
												Toast.makeText(getActivity(),
														"Image was saved successfully!", 3).show();
										}
										else
											Toast.makeText(
													getActivity(),
													"Failed to save the setting, please contact your administrator!",
													3).show();
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												getActivity(),
												"Failed to connect, please contact your administrator!",
												3).show();
									}

									// Placed after the try/catch so the dialog closes on a parse
									// error as well.
									dialog.dismiss();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										JSONObject errorResponse) {
									// Status 0 means no HTTP response arrived. Classes are
									// compared exactly, so a SocketTimeoutException, though a
									// subclass of IOException, reaches its own branch rather than
									// the first. Any other status, or an unmatched class, only
									// logs.
									if (statusCode == 0) {
										if (error.getClass().equals(
												IOException.class)) {
											Toast.makeText(getActivity(),
													"Please turn on WIFI/3G.",
													Toast.LENGTH_LONG).show();
										} else if (error.getClass().equals(
												MalformedURLException.class)) {
											Toast.makeText(
													getActivity(),
													"",
													Toast.LENGTH_LONG).show();
										} else if (error.getClass().equals(
												ConnectTimeoutException.class)
												|| error.getClass()
														.equals(SocketTimeoutException.class)) {
											Toast.makeText(
													getActivity(),
													"Connection timed out. Device cannot connect to server, please try again later.",
													Toast.LENGTH_LONG).show();
										}
									}
									System.out.println("CODE ERROR: "
											+ statusCode);
									System.out.println("error:"
											+ error.getCause() + " // "
											+ error.getClass() + " // "
											+ error.getMessage());
									dialog.dismiss();
								}

								// Same handling for a failure whose body is not JSON.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseBody,
										Throwable error) {
									if (statusCode == 0) {
										if (error.getClass().equals(
												IOException.class)) {
											Toast.makeText(getActivity(),
													"Please turn on WIFI/3G.",
													Toast.LENGTH_LONG).show();
										} else if (error.getClass().equals(
												MalformedURLException.class)) {
											Toast.makeText(
													getActivity(),
													"",
													Toast.LENGTH_LONG).show();
										} else if (error.getClass().equals(
												ConnectTimeoutException.class)
												|| error.getClass()
														.equals(SocketTimeoutException.class)) {
											Toast.makeText(
													getActivity(),
													"Connection timed out. Device cannot connect to server, please try again later.",
													Toast.LENGTH_LONG).show();
										}
									}
									System.out.println("CODE ERROR: "
											+ statusCode);
									System.out.println("error:"
											+ error.getCause() + " // "
											+ error.getClass() + " // "
											+ error.getMessage());
									dialog.dismiss();
								}
							});
				}
			}
		};

		saveButtonPhoto.setOnClickListener(click);
		saveButtonProfile.setOnClickListener(click);
	}

	/**
	 * A non-OK result is only logged. An OK result with another request code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				// The path comes from the MediaStore DATA column. The name comes from the TITLE
				// column, or from the last path segment for file Uris.
				Uri selectedImageUri = data.getData();
				String picturePath = getRealPathFromURI(getActivity(),
						selectedImageUri);
				// A pick with no local file has nothing to upload.
				if (picturePath == null)
					return;
				String pictureName = getFileNameFromURL(getActivity(),
						selectedImageUri);
				File f = new File(picturePath);
				// The label shows the file name taken from the path, while the server and the
				// stored AVATAR_NAME get pictureName. The two can differ.
				this.avatarName.setText(f.getName());
				uploadContent(picturePath, pictureName);
			}

		} else {
			System.out.println("request Code: " + requestCode);
			System.out.println("resultCode: " + resultCode);
		}
	}

	/**
	 * Posts the picked file as multipart field "photo" together with the identifying fields. On
	 * success it stores the returned URL and the given name in the local row and shows the new
	 * image.
	 */
	private void uploadContent(String picturePath, String pictureName) {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				"Uploading...");
		// Captured as final so the callback can store it as AVATAR_NAME.
		final String displayName = pictureName;
		String url = commonHelper.getCurrentApiServer() + this.getString(R.string.updateavatar_url);
		RequestParams params = new RequestParams();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("avatarname", pictureName);
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		// RequestParams.put opens the file at this point, so a missing or unreadable file fails
		// here rather than during the request.
		File uploadFile = new File(picturePath);
		try {
			// If the file cannot be opened, nothing is sent and the user is told.
			params.put("photo", uploadFile);
		} catch (FileNotFoundException fnfE) {
			fnfE.printStackTrace();
			dialog.dismiss();
			Toast.makeText(getActivity(),
					"Failed to update the avatar, please contact your administrator!",
					Toast.LENGTH_LONG).show();
			return;
		}
		System.out.println(params);
		System.out.println(url);
		AsyncHttpClient client = Constants.getNewHttpClient();
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject json) {
				try {
					// A null reply, or success other than 1, gives the failure toast.
					if (json != null && json.getInt("success") == 1) {
						Toast.makeText(getActivity(),
								"Upload photo successful !",
								Toast.LENGTH_LONG).show();
						// getString throws when "url" is missing. The catch then only logs, and
						// the dialog is still dismissed below.
						String urlAvatar = json.getString("url");

						// A blank URL leaves the local row and the image unchanged, although the
						// success toast has already been shown.
						if (urlAvatar != null && !urlAvatar.trim().equals("")) {

							// An existing row gets the new URL and name. Otherwise a new logged-in
							// row is added and kept in user, so a later profile save updates it.
							if (user != null) {
								user.setAVATAR_URL(urlAvatar);
								user.setAVATAR_NAME(displayName);
								db.updateDBUser(user);
							} else {
								// The new row is the signed-in user (gender "" as a sign-in without
								// one stores).
								user = new DBUser();
								user.setAVATAR_URL(urlAvatar);
								user.setAVATAR_NAME(displayName);
								user.setGENDER("");
								user.setIS_LOGGED_IN(1);
								db.addDBUser(user);
							}
							// Corner radius 29 on a 60-pixel width is just under half the width,
							// which gives a near-circular square avatar.
							ImageOptions options = new ImageOptions();
							options.round = 29;
							options.ratio = 1.0f;
							options.targetWidth = 60;
							aq.id(R.id.imageAvatar).image(urlAvatar,
									options);
						}
					} else {
						Toast.makeText(
								getActivity(),
								"Failed to update the avatar, please contact your administrator!",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject errorResponse) {
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(getActivity(),
								"Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(
							MalformedURLException.class)) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							ConnectTimeoutException.class)
							|| error.getClass().equals(
									SocketTimeoutException.class)) {
						Toast.makeText(
								getActivity(),
								"Connection timed out. Device cannot connect to server, please try again later.",
								Toast.LENGTH_LONG).show();
					}
				}
				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // "
						+ error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				// Unlike the JSON variant, any non-zero status here shows the failure toast as
				// well as logging.
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(getActivity(),
								"Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(
							MalformedURLException.class)) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							ConnectTimeoutException.class)
							|| error.getClass().equals(
									SocketTimeoutException.class)) {
						Toast.makeText(
								getActivity(),
								"Connection timed out. Device cannot connect to server, please try again later.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							getActivity(), 
							"Failed to update the avatar, please contact your administrator!",
							Toast.LENGTH_LONG).show();
				}
				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // "
						+ error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the MediaStore DATA column for the picked image. No cursor or no row gives null, and
	 * the cursor is always closed.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			if (cursor == null || cursor.getCount() == 0)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read. A content Uri for one image yields a single row.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * For "file" Uris it returns the last path segment. For "content" Uris it returns the
	 * MediaStore TITLE of the first row. Any other scheme, or no row, returns "".
	 */
	private String getFileNameFromURL(Context context, Uri contentUri) {
		String fileName = "";
		String scheme = contentUri.getScheme();
		if (scheme.equals("file")) {
			fileName = contentUri.getLastPathSegment();
		} else if (scheme.equals("content")) {
			String[] proj = { MediaStore.Images.Media.TITLE };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(contentUri, proj,
						null, null, null);
				if (cursor != null && cursor.getCount() != 0) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
					cursor.moveToFirst();
					fileName = cursor.getString(columnIndex);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return fileName;
	}

	/**
	 * Writes the picked date into myCalendar and then refreshes the field. monthOfYear is
	 * zero-based, like Calendar.MONTH, so it is stored unchanged.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}

	};

	/**
	 * Formats with the same dd/MM/yyyy pattern the click handler parses, so a saved date reopens
	 * the picker on that day. For example, 5 March 1990 becomes "05/03/1990". Locale.ENGLISH keeps
	 * the digits Western whatever the device locale.
	 */
	private void updateLabel() {
		
		String myFormat = "dd/MM/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
		dobText.setText(sdf.format(myCalendar.getTime()));
	}
}
