/*
 * Robolectric tests that drive the app from its main menu against the stub server, covering
 * profile settings, avatar upload, the profile screen's counts and the photo send form. Each test
 * shares one AppRunner, which opens screens, runs the app until a condition holds, and exposes the
 * app's database and the server. Photo picks are answered by pick(): it copies a PNG into the
 * host's cache and records it in the static Gallery.photo. It then registers Gallery under the
 * MediaStore authority and returns a content URI that Gallery resolves to that file. pick() must
 * be called after the screen has started its pick intent, and tests rewrite Gallery.photo
 * afterwards to change what gets uploaded.
 */
package bvn.moball01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static bvn.moball01.AppRunner.text;
import static bvn.moball01.AppRunner.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, avatar, profile and sending photos, from the main menu on the stub server (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * JUnit makes a new instance of the class for each test method, so each test starts with a
	 * fresh runner.
	 */
	private final AppRunner runner = new AppRunner();

	@Test
	public void profileWithoutAUserLeadsToSettingsWhichNeedANameThenStoreTheUserAndShowItNextTime() throws Exception {
		runner.toMainMenu();
		runner.open("My profile");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no user stored, the profile item only shows this prompt, and its positive button
		// leads to the settings screen.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This feature requires some basic information"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity settings = runner.run(1000, 20000);
		assertTrue(settings instanceof SettingsActivity);
		settings.findViewById(R.id.saveBtnProfile).performClick();
		// An empty name is refused with a toast, and the next assertion checks that nothing was
		// stored.
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		assertNull(AppRunner.db().getCurrentUser());

		// The gender button is checked before saving, so the stored user reads "female".
		settings.findViewById(R.id.btnFemale).performClick();
		saveProfile(settings, "Jo Shearer", "jo@example.com", "woolclasser");
		assertEquals("female", AppRunner.db().getCurrentUser().getGENDER());
		// a second save on the same screen updates the stored user
		saveProfile(settings, "Jo Shearer", "jo.shearer@example.com", "woolclasser");
		assertEquals("jo.shearer@example.com", AppRunner.db().getCurrentUser().getEMAIL());
		Activity again = runner.open("Settings");
		assertEquals("Jo Shearer", text(again, R.id.txtFullName));
		// A fresh Settings screen loads the stored user back into its fields, including the
		// checked gender button.
		assertEquals(R.id.btnFemale, ((RadioGroup) again.findViewById(R.id.segment_geder)).getCheckedRadioButtonId());
	}

	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndShownAndMakesTheSignedInUser() throws Exception {
		runner.toMainMenu();
		Activity settings = runner.open("Settings");
		settings.findViewById(R.id.editPhotoBtn).performClick();
		// In edit mode, the upload button starts a pick for result, which the next call answers.
		settings.findViewById(R.id.uploadPhotoBtn).performClick();
		// a pick that the media store gives no row for: nothing to upload
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// The pick that found no row must not have created a user.
		assertNull(AppRunner.db().getCurrentUser());
		settings.findViewById(R.id.uploadPhotoBtn).performClick();
		// The second pick is answered by the gallery provider with a real PNG, and the upload
		// creates the signed-in user.
		File photo = pick(settings, "me.png");
		assertTrue(runner.until(() -> "Upload photo successful !".equals(ShadowToast.getTextOfLatestToast()), 20000));

		String url = AppRunner.db().getCurrentUser().getAVATAR_URL();
		assertTrue(url.startsWith(AppRunner.server().base + "/files/"));
		// The avatar view carries the URL under the androidquery URL tag, which shows it was
		// loaded from that address.
		assertEquals(url, settings.findViewById(R.id.imageAvatar).getTag(com.androidquery.util.Constants.TAG_URL));
		try (InputStream served = new URL(url).openStream()) {
			// The bytes served back match the picked file byte for byte, so the upload sends the
			// file unchanged.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
		}
		assertEquals(url, runner.open("Settings").findViewById(R.id.imageAvatar).getTag(com.androidquery.util.Constants.TAG_URL));
		// a name saved then on the same screen goes to that user, who keeps the avatar
		settings.findViewById(R.id.editProfileBtn).performClick();
		// An empty twitter name is accepted, and the save updates the user created by the avatar
		// upload instead of replacing it.
		saveProfile(settings, "Jo Shearer", "jo.shearer@example.com", "");
		assertEquals("Jo Shearer", AppRunner.db().getCurrentUser().getDISPLAY_NAME());
		assertEquals(url, AppRunner.db().getCurrentUser().getAVATAR_URL());
	}

	@Test
	public void profileShowsTheUsersPhotosLikesAndTweets() throws Exception {
		runner.toMainMenu();
		saveProfile(runner.open("Settings"), "Jo Shearer", "jo.shearer@example.com", "woolclasser");
		Activity profile = runner.open("My profile");
		// Profile data arrives asynchronously, so the test waits on the likes count before
		// checking the name, photo count, photo list and twitter pager.
		assertTrue(runner.until(() -> "12".equals(text(profile, R.id.textNumberLikes)), 20000));
		assertEquals("Jo Shearer", text(profile, R.id.textName));
		assertEquals("2", text(profile, R.id.textNumberPhotos));
		assertEquals(2, ((ViewGroup) profile.findViewById(R.id.photos_list)).getChildCount());
		assertEquals(2, ((ViewPager) profile.findViewById(R.id.pagerTwitter)).getAdapter().getCount());
		assertTrue(AppRunner.text(profile).contains("New blades arrived at the shop today"));
		// the screen turned twice in a row: the one made by the first turn is gone before the server
		// answers it, and its answers find no view
		Activity turned = runner.start(new Intent(profile, ProfileActivity.class));
		turned.recreate();
		turned.recreate();
		// The condition needs a current activity other than the one turned, so it passes only once
		// a recreated screen has shown the likes.
		assertTrue(runner.until(() -> runner.current() != turned && "12".equals(text(runner.current(), R.id.textNumberLikes)), 20000));
	}

	@Test
	public void sentPhotoIsRefusedWithABadEmailCanBeCancelledAndOnceUploadedShowsInTheProfile() throws Exception {
		runner.toMainMenu();
		saveProfile(runner.open("Settings"), "Sam Rouse", "sam.rouse@example.com", "");
		// a camera that gives back no photo, and no photo in the media store: no form opens
		Activity send = runner.open("Send a photo");
		ComponentName camera = new ComponentName("camera", "camera.Camera");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an activity with a default-category capture filter lets the app's camera
		// intent resolve to something.
		shadowOf(send.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(send.getPackageManager()).addIntentFilterForActivity(camera, capture);
		send.findViewById(R.id.take_photo).performClick();
		// The camera answers RESULT_OK with an empty intent, so there is no photo to read.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppRunner.next().getAction());
		// The capture intent is the only one started; no upload form follows the empty camera
		// result.
		assertNull(AppRunner.next());
		// nor a picked photo the store has no row for: the form closes
		send.findViewById(R.id.uploadImage).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// The activity the runner ends on is finishing, because the send screen closes when the
		// store has no row for the pick.
		assertTrue(runner.run(1000, 20000).isFinishing());
		Activity form = uploadForm("lambing.png");
		assertEquals("Sam Rouse", text(form, R.id.uploadName));
		assertEquals("lambing.png", text(form, R.id.uploadTitle));
		// An email without "@" gives both the generic toast and the invalid-email error on the
		// field.
		type(form, R.id.uploadEmail, "sam.rouse.example.com");
		type(form, R.id.uploadPhone, "0255501234");
		type(form, R.id.uploadDescription, "Lambing in the top paddock");
		form.findViewById(R.id.uploadButton).performClick();
		assertEquals("All of the fields are required!", ShadowToast.getTextOfLatestToast());
		assertEquals(form.getString(R.string.error_invalid_email), ((TextView) form.findViewById(R.id.uploadEmail)).getError().toString());

		// a photo large enough to be still on its way when Cancel is tapped
		byte[] photo = Files.readAllBytes(Gallery.photo.toPath());
		// 16 << 20 is 16,777,216 bytes, and Arrays.copyOf pads the PNG with zeros to that size.
		// The form reads Gallery.photo when sending, so rewriting the file after the pick changes
		// what is uploaded.
		Files.write(Gallery.photo.toPath(), Arrays.copyOf(photo, 16 << 20));
		type(form, R.id.uploadEmail, "sam.rouse@example.com");
		form.findViewById(R.id.uploadButton).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.progress_layer).getVisibility());
		// The close badge followed by close_ok cancels the send, and the progress layer hides at
		// once.
		form.findViewById(R.id.close_badge).performClick();
		form.findViewById(R.id.close_ok).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.progress_layer).getVisibility());
		runner.run(2000, 10000);
		// After the runner lets pending work finish, the form is still showing, so the cancelled
		// upload's late answer does not switch it.
		assertEquals(View.VISIBLE, form.findViewById(R.id.scrollview).getVisibility());

		// sent again from the same form, the photo reaches the server and the success screen shows the logo
		Files.write(Gallery.photo.toPath(), photo);
		form.findViewById(R.id.uploadButton).performClick();
		// On success the form's layout is replaced: the upload button is gone and the splash logo
		// is present.
		assertTrue(runner.until(() -> form.findViewById(R.id.uploadButton) == null && form.findViewById(R.id.splash_logo) != null, 20000));
		assertNotNull(((BitmapDrawable) ((ImageView) form.findViewById(R.id.splash_logo)).getDrawable()).getBitmap());
		Activity profile = runner.open("My profile");
		// This user had no photos, so one upload makes the count 1.
		assertTrue(runner.until(() -> "1".equals(text(profile, R.id.textNumberPhotos)), 20000));
		assertTrue(AppRunner.text(profile).contains("lambing.png"));

		// a photo still on its way when the form is turned (made again): the upload goes on
		Activity turned = uploadForm("shearing.png");
		// The new file for the second form is enlarged the same way, so the upload is still
		// running when recreate() runs.
		Files.write(Gallery.photo.toPath(), Arrays.copyOf(photo, 16 << 20));
		type(turned, R.id.uploadPhone, "0255501234");
		type(turned, R.id.uploadDescription, "Shearing in the shed");
		turned.findViewById(R.id.uploadButton).performClick();
		turned.recreate();
		Activity again = runner.open("My profile");
		// The count reaching 2 shows that the upload started before the recreation still reached
		// the server.
		assertTrue(runner.until(() -> "2".equals(text(again, R.id.textNumberPhotos)), 20000));
	}

	private void saveProfile(Activity settings, String name, String email, String twitter) throws Exception {
		type(settings, R.id.txtFullName, name);
		type(settings, R.id.txtEmail, email);
		type(settings, R.id.txtTwitter, twitter);
		// Clearing toasts keeps an earlier success toast from satisfying the wait below.
		ShadowToast.reset();
		settings.findViewById(R.id.saveBtnProfile).performClick();
		assertTrue(runner.until(() -> "Setting was saved successfully!".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/** From the main menu's send item, a photo picked in the gallery, to the upload form. */
	private Activity uploadForm(String name) throws Exception {
		Activity send = runner.open("Send a photo");
		send.findViewById(R.id.uploadImage).performClick();
		pick(send, name);
		// The picked photo opens the upload form, which the runner returns once the app settles.
		Activity form = runner.run(1000, 20000);
		assertTrue(form instanceof UploadFormActivity);
		return form;
	}

	/** The host's gallery: answers the pick the screen asked for with a photo file it made. */
	private File pick(Activity host, String name) throws Exception {
		// The field is static because Robolectric, not the test, creates the Gallery provider, and
		// the provider reads the file from here.
		Gallery.photo = new File(host.getCacheDir(), name);
		// REPLACE_EXISTING lets a later pick reuse a name already copied into the cache.
		Files.copy(Paths.get("stubs/server/data/images/icon_photos.png"), Gallery.photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Queries for MediaStore content URIs, such as the one returned below, now go to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		// The screen must have asked for a pick, otherwise the answer below would go to the wrong
		// request.
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		return Gallery.photo;
	}

	/** The media store of the host, holding the one photo picked. */
	public static class Gallery extends ContentProvider {
		static File photo;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row, whatever URI or selection it carries, and the columns
			// follow the requested projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? photo.getPath()
						: projection[i].equals(MediaStore.MediaColumns.TITLE) ? photo.getName().replaceFirst("\\.\\w+$", "") : 1;
			cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: nothing is inserted, and no rows are deleted or updated.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
