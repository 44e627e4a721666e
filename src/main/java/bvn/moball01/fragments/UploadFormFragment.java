/*
 * Lets the user upload one picked image or video. It resolves the file path from the content URI
 * in the arguments, shows a preview and fills the name, email and phone fields from the stored
 * user. On upload it checks that every field is filled, reads a location and posts a multipart
 * request with the shared AsyncHttpClient, showing progress. A success response calls the host
 * activity's listener. The close dialog cancels the request. isCanceled keeps every callback away
 * from the UI once the upload is canceled or the fragment is detached.
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.R;
import bvn.moball01.datahandler.DBUser;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.GPSTracker;

import com.androidquery.AQuery;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the Uri of the picked file.
     */
    public static String URI = "uri";
    /**
     * Argument key for the media kind: "image" in any case selects the image preview, and any
     * other value is treated as video.
     */
    public static String TYPE = "type";
    /**
     * Static, so one client serves every instance; requests are told apart for cancelling by the
     * Context they were posted with.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The host activity, set in onAttach; onAttach fails unless the host implements the interface.
     */
    OnUploadSuccessListener mCallback;
    /**
     * The application context, which outlives the activity and is used for toasts and cancelling
     * after the screen has gone.
     */
    Context thisActivity;
    CommonHelper commonHelper;
    private AQuery aq;
    private String picturePath;
    private Uri uploadUri;
    private String type;
    /**
     * Location sent with the upload; both are 1 when no fix is available.
     */
    private double curLatitude, curLongtitude;
    /**
     * Once true, every response callback skips its UI work. Each upload sets it back to false, and
     * leaving the screen sets it.
     */
    Boolean isCanceled = false;
    public interface OnUploadSuccessListener {
        public void onUploadSuccessSelected();
    }


    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that doesn't implement the listener makes the cast fail, and the error is
            // rethrown with the host's name in the message.
            mCallback = (OnUploadSuccessListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnUploadSuccessListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // An upload still running goes on, but its callbacks touch no screen that has gone.
        isCanceled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_upload_form, container, false);
        aq = new AQuery(v);
        // The application context is kept, not the activity, so later callbacks don't hold on to
        // the activity.
        thisActivity = getActivity().getApplicationContext();
        commonHelper = new CommonHelper(getActivity());
        uploadUri = getArguments().getParcelable(URI);
        type = getArguments().getString(TYPE);
        // The path comes from the MediaStore DATA column of the URI and is null when the query
        // yields no row.
        picturePath = getRealPathFromURI(getActivity(), uploadUri);
        // A pick with no local file has nothing to send, so the form closes.
        if (picturePath == null) {
            getActivity().finish();
            return v;
        }
        File f = new File(picturePath);
        System.out.println(picturePath);
        if (type.equalsIgnoreCase("image")) {
            // Images are decoded through the helper with a size of 150.
            aq.id(R.id.background).image(commonHelper.decodeImageForLogo(f, 150));
        } else {
            // Video previews use a frame from the file. It is scaled and centre-cropped to the
            // screen width in pixels times density by 150 times density. For example, a 720 px
            // screen at density 2 gives 1440 by 300.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float density = getActivity().getResources().getDisplayMetrics().density;

            aq.id(R.id.background).image(ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(picturePath,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND), Math.round(size.x * density),
                    Math.round(150 * density)));
        }

        //Get User's profile
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // No stored user leaves the three fields empty for the user to fill.
        DBUser user = db.getCurrentUser();
        if (user != null) {
            aq.id(R.id.uploadName).text(user.getDISPLAY_NAME());
            aq.id(R.id.uploadEmail).text(user.getEMAIL());
            aq.id(R.id.uploadPhone).text(user.getPHONE());
        }

        // The title field starts as the file name, which the user may edit.
        aq.id(R.id.uploadTitle).text(f.getName());
        // One click handler serves all four buttons and branches on the view id.
        aq.id(R.id.uploadButton).clicked(this);
        aq.id(R.id.close_badge).clicked(this);
        aq.id(R.id.close_cancel).clicked(this);
        aq.id(R.id.close_ok).clicked(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        System.out.println("CLICKED " + id);
        switch (id) {

            case R.id.uploadButton:
                // isInvalidatedForm returns true when some field failed, so the upload runs only
                // on a fully valid form.
                if (!isInvalidatedForm()) {
                    GPSTracker gpsTracker = new GPSTracker(getActivity());
                    Location currentLocation = gpsTracker.getLocation();
                    if (currentLocation != null) {
                        curLatitude = currentLocation.getLatitude();
                        curLongtitude = currentLocation.getLongitude();
                        System.out.println("longtitude: " + currentLocation.getLongitude());
                    } else {
                        // Without a fix, 1 and 1 are sent as latitude and longitude.
                        curLatitude = 1;
                        curLongtitude = 1;
                    }
                    uploadContent();
                }

                break;
            case R.id.close_badge:
            case R.id.notification_total_text:
                aq.id(R.id.close_layer).visibility(View.VISIBLE);
                break;
            case R.id.close_cancel:
                aq.id(R.id.close_layer).visibility(View.GONE);
                break;
            case R.id.close_ok:
                // The flag is set first so that the handler's onCancel below clears the progress,
                // and no callback still on its way touches the UI.
                isCanceled = true;
                jsonHttpResponseHandler.onCancel();
                // The post was made with the activity as its Context, so this finds it.
                client.cancelRequests(getActivity(), true);

                aq.id(R.id.close_layer).visibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when any field fails. Every failing field gets its own error, and none stops
     * the others from being checked. Focus goes to the name field for any failure but email; since
     * email is checked last, a bad email takes the focus. For example, an empty title with a
     * malformed email marks both and focuses email.
     */
    private boolean isInvalidatedForm() {
        boolean cancel = false;
        View focusView = null;
        EditText mNameView = aq.id(R.id.uploadName).getEditText();
        EditText mEmailView = aq.id(R.id.uploadEmail).getEditText();
        EditText mTitleView = aq.id(R.id.uploadTitle).getEditText();
        EditText mPhoneView = aq.id(R.id.uploadPhone).getEditText();
        EditText mDescriptionView = aq.id(R.id.uploadDescription).getEditText();

        CharSequence mName = aq.id(R.id.uploadName).getText();
        CharSequence mEmail = aq.id(R.id.uploadEmail).getText();
        CharSequence mTitle = aq.id(R.id.uploadTitle).getText();
        CharSequence mPhone = aq.id(R.id.uploadPhone).getText();
        CharSequence mDescription = aq.id(R.id.uploadDescription).getText();

        if (TextUtils.isEmpty(mName)) {
            mNameView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }
        if (TextUtils.isEmpty(mDescription)) {
            mDescriptionView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }
        if (TextUtils.isEmpty(mTitle)) {
            mTitleView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }
        if (TextUtils.isEmpty(mDescription)) {
            mDescriptionView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mPhone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (focusView != null) {
            // There was an error; focus a form field with an error.
            focusView.requestFocus();
            // The same toast shows for any failure, a malformed email included.
            Toast.makeText(getActivity(), "All of the fields are required!", Toast.LENGTH_LONG).show();
        }
        return cancel;
    }

    protected void uploadContent() {
        // Cleared so that a new upload after a cancel shows its results again.
        isCanceled = false;
        aq.id(R.id.progress_layer).visibility(View.VISIBLE);
        aq.id(R.id.scrollview).visibility(View.GONE);
        // The progress bar is looked up in the activity's views, not in this fragment's view.
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar_upload);
        progressBar.setVisibility(View.VISIBLE);
        String url = commonHelper.getCurrentApiServer() + getString(R.string.upload_url);

        RequestParams params = new RequestParams();
        params.put("editor", commonHelper.getCurrentEditor());
        params.put("uploaduser", aq.id(R.id.uploadName).getText());
        params.put("email", aq.id(R.id.uploadEmail).getText());
        params.put("title", aq.id(R.id.uploadTitle).getText());
        params.put("phone", aq.id(R.id.uploadPhone).getText());
        params.put("description", aq.id(R.id.uploadDescription).getText());
        // appuser_email is always sent as an empty value.
        params.put("appuser_email", "");
        params.put("long", String.valueOf(curLongtitude));
        params.put("lat", String.valueOf(curLatitude));
        params.put("push_token", GCMRegistrar.getRegistrationId(getActivity()));
        params.put("deviceid", commonHelper.getDeviceId());
        params.put("appcode", commonHelper.getPushWooshAppCode());
        File uploadFile = new File(picturePath);
        // A missing file is only printed, and the request is still sent without the files part.
        try {
            params.put("files", uploadFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // The activity is passed as the Context so close_ok can cancel by it.
        client.post(getActivity(), url, params, jsonHttpResponseHandler);

    }

    private void clearProgress() {
        aq.id(R.id.progress_layer).visibility(View.GONE);
        aq.id(R.id.scrollview).visibility(View.VISIBLE);
    }

    /**
     * Public entry for the host. It clears progress, sets the flag, then cancels every request on
     * the shared client and any posted with the application context.
     */
    public void cancelQuery() {
        clearProgress();
        isCanceled = true;
        client.cancelAllRequests(true);
        client.cancelRequests(thisActivity, true);
    }

    /**
     * One handler serves all uploads of this fragment, and every UI step in it is gated on
     * isCanceled.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            if (!isCanceled) {
                ProgressBar dialog = (ProgressBar) getActivity().findViewById(R.id.progressBar_upload);
                // Max is the total byte count; 500,000 of 2,000,000 bytes written fills a quarter
                // of the bar.
                dialog.setMax(totalSize);
                dialog.setProgress(bytesWritten);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
            if (!isCanceled) {
                try {
                    // Success means the response has "success" equal to 1. A null body or any
                    // other value shows the toast. A missing key throws JSONException, which is
                    // printed, and the progress is still cleared below.
                    if (json != null && json.getInt("success") == 1) {
                        System.out.println(json.toString());
                        mCallback.onUploadSuccessSelected();
                    } else {
                        Toast.makeText(thisActivity, "Unfortunately! We cannot upload your content for now, please try again later!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                clearProgress();
            }
        }

        @Override
        public void onCancel() {
            System.out.println("ON CANCEL");
            // Progress is cleared only for a cancel asked for through the flag.
            if (isCanceled) clearProgress();
            super.onCancel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (!isCanceled) {

                // The JSON error body is passed on as a string, or null when there is none.
                Constants.returnFailure(getActivity(), statusCode, headers,
                        errorResponse != null ? errorResponse.toString() : null, throwable);
                clearProgress();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (!isCanceled) {
                // Uses the application context, so it still works when the activity is gone.
                Constants.returnFailure(thisActivity, statusCode, headers, responseString, throwable);
                clearProgress();
            }
        }
    };

    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Only the DATA column is asked for; a URI the resolver can't serve gives a null
            // cursor.
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            // No cursor or no row gives no path.
            if (cursor == null || cursor.getCount() == 0)
                return null;
            // A cursor without the DATA column throws IllegalArgumentException here, and the
            // finally block still closes it.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
