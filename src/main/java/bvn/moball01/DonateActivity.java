/*
 * Fetches a donation page address and opens it. onCreate posts editor, app code, an empty email
 * and the device id to the API server's donation endpoint with AQuery while a progress dialog
 * shows. The callback opens the returned "url" in a viewing activity, or calls onBackPressed on a
 * null reply or a success value of 0. Back goes to MainMenuActivity when the screen came from the
 * side menu.
 */
package bvn.moball01;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DonateActivity extends TemplateActivity 
{
	/**
	 * Stays empty until a successful response. Only the callback assigns it, then opens it.
	 */
	private String urlDonation = "";
	/**
	 * Created in onCreate and used only there, to build the endpoint and the request parameters.
	 */
	private CommonHelper commonHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setLABEL_TEXT(getString(R.string.title_activity_donate));
		super.onCreate(savedInstanceState);
		
		AQuery aq = new AQuery(this);
		commonHelper = new CommonHelper(this);
		
		// The server base and the donation_url resource are joined with no separator, so one of
		// them must supply the slash.
		String url = commonHelper.getCurrentApiServer() + getString(R.string.donation_url);
		
		// Handed to aq.progress so AQuery shows the dialog for the length of the request.
		ProgressDialog dialog = ProgressDialog.show(this, null, "Loading...");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("email", "");
		params.put("deviceid", commonHelper.getDeviceId());
		System.out.println(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		aq.progress(dialog).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() 
		{		    	
		    @Override
		    public void callback(String url, JSONObject json, AjaxStatus status) 
		    {
		    	try
		    	{
			    	// Null is tested first, so getInt never runs on a null reply; a missing or
			    	// non-numeric "success" makes getInt throw, which lands in the catch below.
			    	if(json == null || json.getInt("success") == 0)
			    	{
			    		onBackPressed();
			    	}			    	
			    	else
			    	{
			    		System.out.println(json.toString());
			    		
			    		// getString throws when "url" is absent, so in that case no activity is
			    		// started.
			    		urlDonation = json.getString("url");			    		
			    		
			    		System.out.println(urlDonation);
			    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDonation)));
			    	}
		    	}
		    	catch(Exception e)
		    	{		    		
		    		e.printStackTrace();		    		
		    	}
		    }
		});
	}
	
	@Override
	public void onBackPressed() 
	{
		Bundle b = getIntent().getExtras();
		
		if(b!=null && b.getBoolean("isSideMenu"))
		{
			Intent intent = new Intent();
			
			intent.setClass(this, MainMenuActivity.class);
							
			startActivity(intent);
		}
		else
			super.onBackPressed();
	}
}
