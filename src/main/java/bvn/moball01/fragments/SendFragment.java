/*
 * Lets the user pick or capture a photo or video and passes the chosen media to the upload form.
 * onCreateView inflates the layout, shows a logo if the settings database has one, and makes this
 * fragment the click listener for four buttons. onClick starts a gallery picker or camera activity
 * tagged with one of four request codes. onActivityResult matches the returned code, turns the
 * result into a content Uri, and starts UploadFormActivity with that Uri and a type of "image" or
 * "video".
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bvn.moball01.R;
import bvn.moball01.UploadFormActivity;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;

public class SendFragment extends Fragment implements View.OnClickListener{

	/**
	 * Each request code ties a launch in onClick to its branch in onActivityResult, so the four
	 * values must stay distinct.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_VIDEO_CAPTURE = 2;
	static final int SELECT_PICTURE = 3;
	static final int SELECT_VIDEO = 4;
	private AQuery aq;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_send,container,false);

		aq = new AQuery(v);

				/* Check database on a logo */
		DatabaseHandler db = new DatabaseHandler(getActivity());
		CommonHelper commonHelper = new CommonHelper(getActivity());
		// When the "IconAppLogo" setting is absent, the logo view is left as the layout defines
		// it.
		if (db.getSetting("IconAppLogo") != null) {
			// getSetting is called a second time here, so the database is read again to get the
			// value.
			aq.id(R.id.splash_logo).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));
		}

		// The same listener serves all four buttons; onClick tells them apart by view ID.
		aq.id(R.id.take_video).clicked(this);
		aq.id(R.id.take_photo).clicked(this);
		aq.id(R.id.uploadImage).clicked(this);
		aq.id(R.id.uploadVideo).clicked(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();

		if (viewID == R.id.uploadImage) {
			Intent intentUploadImage= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentUploadImage, SELECT_PICTURE);
		} else if (viewID == R.id.uploadVideo) {
			Intent intentUploadVideo= new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentUploadVideo, SELECT_VIDEO);
		} else if (viewID == R.id.take_photo) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Capture intents start only if some installed app can handle them, otherwise the tap
			// does nothing; the pick intents above start without this check.
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		} else if (viewID == R.id.take_video) {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {  // Photo picked
				Intent intent = new Intent(getActivity(), UploadFormActivity.class);
				Uri selectedImageUri = data.getData();
				intent.putExtra(UploadFormFragment.URI, selectedImageUri);
				intent.putExtra(UploadFormFragment.TYPE, "image");
				startActivity(intent);  // Start upload form
			}
			else if (requestCode == REQUEST_IMAGE_CAPTURE) { // Photo taken
				Uri uriLargeImage;
				// When the result carries no Uri, the newest row in the external image store is
				// taken as the captured photo.
				if(data != null && data.getData()!=null){
					uriLargeImage = data.getData();
				}else{
					//we need to query for the image
					final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
					// Sorting by _ID descending puts the highest ID first, so moveToFirst lands on
					// it; with IDs 7, 12 and 9 the row with 12 is read.
					final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";

					Cursor myCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);

					long imageId = 0L;
					// No cursor or no row: there is no photo to send, so no form opens.
					if(myCursor == null){
						return;
					}
					// The finally block closes the cursor both on the early return for an empty
					// result and after the ID is read.
					try {
						if(!myCursor.moveToFirst()){
							return;
						}

						imageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					} finally {
						myCursor.close();
					}

					// The row Uri is the table Uri with the ID appended as a path segment, so ID
					// 12 gives the images Uri followed by "/12".
					uriLargeImage =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));

				}

				Intent intent = new Intent(getActivity(), UploadFormActivity.class);
				intent.putExtra(UploadFormFragment.URI,uriLargeImage);
				intent.putExtra(UploadFormFragment.TYPE, "image");
				startActivity(intent); // Start upload form
			}
			else if (requestCode == REQUEST_VIDEO_CAPTURE) {  // Video taken
				// The video branches read the Uri straight from data, with no media-store fallback
				// as in the photo branch.
				Uri videoUri = data.getData();

				System.out.println(videoUri.toString());
				System.out.println(videoUri.getPath());

				Intent intent = new Intent(getActivity(), UploadFormActivity.class);
				intent.putExtra(UploadFormFragment.URI, videoUri);
				intent.putExtra(UploadFormFragment.TYPE, "video");
				startActivity(intent);  // Start upload form


			}
			else if (requestCode == SELECT_VIDEO) {  // Video picked
				Uri videoUri = data.getData();

				System.out.println(videoUri.toString());
				System.out.println(videoUri.getPath());

				Intent intent = new Intent(getActivity(), UploadFormActivity.class);
				intent.putExtra(UploadFormFragment.URI, videoUri);
				intent.putExtra(UploadFormFragment.TYPE, "video");
				startActivity(intent);  // Start upload form
			}
		}
		else {
			// A cancelled or failed result opens no form; only the two codes are printed.
			System.out.println("request Code: " + requestCode);
			System.out.println("resultCode: "+ resultCode);

		}
	}

}
