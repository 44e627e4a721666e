/*
 * Registration form for one event entry, whose id comes from the "entryid" argument. When the view
 * is created, it asks the server whether this device is already registered for that entry. If so,
 * it says so and fills in the stored name, number and phone. The register button checks that all
 * three fields are filled, then posts them with the entry id and device id. The reply code then
 * picks the message: 1 registered, 2 already registered, anything else a failure.
 */
package bvn.moball01.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.R;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDirectoryFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Bound to the root view of the form, so id lookups search only this layout.
	 */
	private AQuery aq;
	private String entryid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_register_directory, container, false);
		aq = new AQuery(v);
		// The fragment must be created with an arguments bundle holding "entryid"; getDetails and
		// the register request both send it.
		entryid = getArguments().getString("entryid");
		// The lookup runs asynchronously and fills the fields later. Text typed before it answers
		// can be overwritten.
		getDetails();
		aq.id(R.id.register_button).clicked(this);
		return v;
	}
	
	/**
	 * Queries the registration for this device and entry. Only success 1 changes the screen, and
	 * any other value is ignored without a message.
	 */
	public void getDetails(){
		final CommonHelper commonHelper = new CommonHelper(getActivity());
		final String url = commonHelper.getCurrentApiServer() + getString(R.string.get_registered_event);
		Map<String,Object> params = new HashMap<String, Object> ();
		
		
		params.put("editor",commonHelper.getCurrentEditor());
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("entryid", entryid);
		aq.ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					if (json != null ) {
						if (json.getInt("success") == 1){
							commonHelper.showMessage("You have already registered for this event!");
							// optString gives an empty string for a missing key, so a field absent
							// from the reply clears its box. Backslashes are stripped, as in the
							// tile titles.
							aq.id(R.id.register_name).text(json.optString("name").replaceAll("\\\\", ""));
							aq.id(R.id.register_number).text(json.optString("number").replaceAll("\\\\", ""));
							aq.id(R.id.register_phone).text(json.optString("phone").replaceAll("\\\\", ""));

						}
					}else{
						System.out.println("CONTENT GOT NO JSON on "+status);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_button){
			// The fields are read untrimmed, so a field holding only spaces counts as filled.
			final String name = aq.id(R.id.register_name).getText().toString();
			final String number = aq.id(R.id.register_number).getText().toString();
			final String phone = aq.id(R.id.register_phone).getText().toString(); 
			final CommonHelper commonHelper = new CommonHelper(getActivity());
			if (!name.equals("") && !number.equals("") && !phone.equals("")){
				String url = commonHelper.getCurrentApiServer()
					+ getString(R.string.registerevent_url);
		
				// Every callback dismisses this dialog, unless the fragment has already lost its
				// activity.
				final ProgressDialog dialog = ProgressDialog.show(getActivity(),
						null, "Loading...");
		
				RequestParams params =  new RequestParams();
				params.put("editor", commonHelper.getCurrentEditor());
				params.put("name", name);
				params.put("deviceid", commonHelper.getDeviceId());
				params.put("number", number);
				params.put("phone", phone);
				params.put("entryid", entryid);
				AsyncHttpClient client = Constants.getNewHttpClient();
				client.post(url, params,  new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						if (json != null) {
							try {
								// 1 means newly registered, 2 means already registered, and any
								// other value shows the retry message and logs the reply.
								if (json.getInt("success") == 1) {
									commonHelper.showMessage("You have registered for the event successfully!");
								}else if (json.getInt("success") == 2) {
									commonHelper.showMessage("You have already registered for this event!");
								}else{
									commonHelper.showMessage("Unfortunately! We cannot register you to this event for now, please try again later");
									System.out.println("Failed response json: "+ json);
								}
							} catch (JSONException e) {
									e.printStackTrace();
							}
					      }
					      // The dialog is dismissed for any successful HTTP reply, even when the
					      // body is null or unparsable.
					      dialog.dismiss();
					   }

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						// The form was left before the answer came: its dialog is gone with it.
						if (getActivity() == null) return;
						// A status of 0 means no HTTP response arrived. A toast appears only when
						// the error's class matches one of these exactly.
						if (statusCode == 0){
							if (error.getClass().equals(IOException.class))
									Toast.makeText(getActivity(),"Please turn on WIFI/3G.",Toast.LENGTH_LONG).show();
							else if (error.getClass().equals(MalformedURLException.class)) {
								Toast.makeText(getActivity(), "",Toast.LENGTH_LONG).show();
							}
							else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class))
								Toast.makeText(getActivity(),"Connection timed out. Device cannot connect to server, please try again later.",Toast.LENGTH_LONG).show();
						}
						System.out.println("CODE ERROR: "+statusCode);
						System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
						dialog.dismiss();
						
					}
						
					  // This overload covers error replies with a non-JSON body and handles them
					  // like the JSON one.
					  @Override
					  public void onFailure(int statusCode, org.apache.http.Header[] headers,
							String responseBody, Throwable error) {
						  if (getActivity() == null) return;
						  if (statusCode == 0){
								if (error.getClass().equals(IOException.class))
										Toast.makeText(getActivity(),"Please turn on WIFI/3G.",Toast.LENGTH_LONG).show();
								else if (error.getClass().equals(MalformedURLException.class)) {
									Toast.makeText(getActivity(), "",Toast.LENGTH_LONG).show();
								}
								else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class))
									Toast.makeText(getActivity(),"Connection timed out. Device cannot connect to server, please try again later.",Toast.LENGTH_LONG).show();
							}
							System.out.println("CODE ERROR: "+statusCode);
							System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
							dialog.dismiss();
						}
				});	
			}else {
				// No request is sent until all three fields hold text.
				commonHelper.showMessage("All of the fields are required!");
			}
		}
		
	}

}
