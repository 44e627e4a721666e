/*
 * Turns a tap on a menu list into the screen or action that the tapped menu entry asks for. A
 * listener built with a parent name treats the tap as a cell on a paged grid and works out the
 * absolute menu index from the screen size. Without a parent name it treats the tap as a side-menu
 * row, where the first one or two rows are fixed entries and the rest map to top-level menus. Both
 * paths read a DBMenu from the database and pass it to gotoActivity. gotoActivity switches on the
 * entry's module string to start an Activity with extras, open a URL, dial, compose mail or
 * request a donation link. Network state is read when the listener is built and read again before
 * each action that needs it.
 */
package bvn.moball01;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.fragments.DirectoryFragment;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenuClickListener implements AdapterView.OnItemClickListener {
	private NetworkInfo activeNetwork;
	/**
	 * Zero-based page index that startNewActivity uses to offset the tapped position. The -1
	 * default is always replaced by both constructors.
	 */
	private int mPageNumber = -1;
	/**
	 * A null value sends taps down the side-menu path in onItemClick. A non-null value is used as
	 * the parent key for the menu lookup.
	 */
	private String parentName = null;
	private Activity thisActivity;
	private CommonHelper commonHelper;
	private DatabaseHandler db;
	

	public ActivityMenuClickListener(Activity context, int pageNumber) {
		thisActivity = context;
		mPageNumber = pageNumber;
		// Only a snapshot of the network; isOffline refreshes it before it is used.
		CheckInternetConnection(context);
	}
	
	public ActivityMenuClickListener(Activity context, int pageNumber, String _parent) {
		thisActivity = context;
		mPageNumber = pageNumber;
		parentName = _parent;
		CheckInternetConnection(context);
	}
	
	/**
	 * activeNetwork is null when the device has no active network.
	 */
	private void CheckInternetConnection(Activity context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    activeNetwork = cm.getActiveNetworkInfo();	    
	}
	
	private boolean isOffline(){
		// The network is read again at each tap, as it may have changed since the listener was built.
		CheckInternetConnection(thisActivity);
		if (activeNetwork != null) {
		    System.out.println(activeNetwork.isConnectedOrConnecting());
		}
		// A network that is still connecting counts as online, so only no network or a
		// disconnected one returns true.
		return (activeNetwork == null ||	
				 			 !activeNetwork.isConnectedOrConnecting());
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parentName != null) {
			this.startNewActivity(position, parentName);
		} else {
			this.startSideMenuActivity(position);
		}
	}
	
	private void startSideMenuActivity(int position) {
		// The IsPreviewApp string resource is looked up by name at runtime, so it must exist in
		// the package. Lower-casing first makes "Yes" and "YES" match as well.
		String isPreviewApp = thisActivity.getString(thisActivity.getResources().getIdentifier("IsPreviewApp",  "string",  thisActivity.getPackageName()));
		if(isPreviewApp.toLowerCase(Locale.UK).equals("yes")){
			// Preview apps have two fixed rows: row 0 opens the app-code screen with clearApp set,
			// and row 1 opens the main menu. Row 4, for example, maps to top-level menu index 2.
			if (position == 0) {
				Intent i = new Intent();
				i.putExtra("clearApp", true);
				i.setClass(thisActivity.getApplicationContext(), PreviewAppCodeActivity.class);
				thisActivity.startActivity(i);
			} else if (position == 1) {
				Intent i = new Intent();
				i.setClass(thisActivity.getApplicationContext(), MainMenuActivity.class);
				thisActivity.startActivity(i);
			} else {
				// A new DatabaseHandler is created on each tap rather than kept in a field.
				DatabaseHandler db = new DatabaseHandler(thisActivity.getApplicationContext());
				//still get menu of the first page only
				DBMenu currentMenu = db.getMenuAtPositionWithParent(position - 2, "");
				if(currentMenu != null){
					gotoActivity(currentMenu, true);
				}
			}
		}
		else{
			// Non-preview apps have only one fixed row, so row 3 maps to top-level menu index 2.
			if (position == 0) {
				Intent i = new Intent();
				i.setClass(thisActivity.getApplicationContext(), MainMenuActivity.class);
				thisActivity.startActivity(i);
			}	
			else {
				DatabaseHandler db = new DatabaseHandler(thisActivity.getApplicationContext());
				//still get menu of the first page only
				DBMenu currentMenu = db.getMenuAtPositionWithParent(position - 1, "");
				// A null result means there is no menu at that index, and the tap then does
				// nothing.
				if(currentMenu != null){
					gotoActivity(currentMenu, true);
				}
			}
		}
	}
	
	/**
	 * Matches the module with exact, case-sensitive string equality; any module not listed falls
	 * through to the final web-page branch. isSideMenu goes into most Intents so the target screen
	 * can send Back to the main menu, as ContentActivity does.
	 */
	private void gotoActivity(DBMenu currentMenu, boolean isSideMenu) {
		String module = currentMenu.getModule();
		if (module.equals("parent")) {
			Intent i = new Intent();
        	i.putExtra("label", currentMenu.getText());
        	// The ID is sent as a string, matching the String parent key that
        	// getMenuAtPositionWithParent takes.
        	i.putExtra("parent", String.valueOf(currentMenu.getID()));
        	i.putExtra("icon", currentMenu.getIcon());
        	i.putExtra("isSideMenu", isSideMenu);
        	i.setClass(thisActivity.getApplicationContext(), SubMenuActivity.class);
        	thisActivity.startActivity(i);
		}
		else if (module.equals("directory")){
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("type", currentMenu.getName());
			i.putExtra("icon", currentMenu.getIcon());
			i.putExtra("module", currentMenu.getModule());
			i.putExtra("id", currentMenu.getID());
			i.putExtra("isSideMenu", isSideMenu);
			i.putExtra(DirectoryFragment.URL, currentMenu.getLink());
        	i.setClass(thisActivity.getApplicationContext(), DirectoryActivity.class);
        	thisActivity.startActivity(i);
		}
		else if (module.equals("events")){
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("type", currentMenu.getName());
			i.putExtra("icon", currentMenu.getIcon());
			i.putExtra("module", currentMenu.getModule());
			i.putExtra("id", currentMenu.getID());
			i.putExtra("isSideMenu", isSideMenu);
			i.putExtra(DirectoryFragment.URL, currentMenu.getLink());
        	i.setClass(thisActivity.getApplicationContext(), DirectoryActivity.class);
        	thisActivity.startActivity(i);
		}
		else if (module.equals("browser")) {
			if (isOffline()) {
        		Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
            }
			else{
				// optString returns "" when the key is missing, and invalid JSON leaves
				// "internal". Since only "external" is tested, both cases open the in-app
				// WebViewActivity. For example, options {"type":"external"} hand the link to the
				// system viewer instead.
				String type = "internal";
				try {
					JSONObject options = new JSONObject(currentMenu.getOptions());
					type = options.optString("type");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(type.equals("external")){
					String url = currentMenu.getLink();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	thisActivity.startActivity(browserIntent);
				}
				else{
					Intent i = new Intent();
					i.putExtra("label", currentMenu.getText());
			        i.putExtra("url", currentMenu.getLink());
			        // Only this branch sets "main"; the fallback branch at the end does not.
			        i.putExtra("main", true);
			        i.putExtra("isSideMenu", isSideMenu);
					i.setClass(thisActivity.getApplicationContext(), WebViewActivity.class);
					thisActivity.startActivity(i);
				}
        	}	
		}
		else if (module.equals("news")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("url", currentMenu.getLink());
			i.putExtra("module", currentMenu.getModule());
			i.putExtra("id", currentMenu.getID());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), NewsActivity.class);
			thisActivity.startActivity(i);	
		}
		else if (module.equals("photos") || module.equals("videos")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("type", currentMenu.getName());
			i.putExtra("icon", currentMenu.getIcon());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), ContentActivity.class);
			thisActivity.startActivity(i);
		}
		else if (module.equals("message")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("module", currentMenu.getModule());
			i.putExtra("id", currentMenu.getID());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), MessagesActivity.class);
			thisActivity.startActivity(i);
		}
		else if (module.equals("files")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), SendActivity.class);
			thisActivity.startActivity(i);
		}
		else if (module.equals("profile")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), ProfileActivity.class);
			thisActivity.startActivity(i);
		}
		else if (module.equals("setting")) {
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
			i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), SettingsActivity.class);
			thisActivity.startActivity(i);
		}
		else if (module.equals("email")) {
			if (isOffline()) {
        		Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
            }
			else {
				// A non-empty link takes priority. Only an exactly empty link falls back to the
				// email_address option, and if the options are not valid JSON the address stays
				// "".
				String email = currentMenu.getLink();
				if(email.equals("")){
					try {
						JSONObject options = new JSONObject(currentMenu.getOptions());
						email = options.optString("email_address");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
	        	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
	        	thisActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		}
		else if (module.equals("call")) {
			// Unlike mail and browser, this branch does not check the network. For example, an
			// empty link with option phone_number "123" gives "tel:123". ACTION_CALL needs the
			// platform's call-phone permission.
			String tel = currentMenu.getLink();
			String number = "tel:" + tel.trim() ;
			if(tel.equals("")){
				try {
					JSONObject options = new JSONObject(currentMenu.getOptions());
					number += options.optString("phone_number");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(number));
        	thisActivity.startActivity(intentCall);
		}
		else if (module.equals("donate")) {
			if (isOffline()) {
        		Toast.makeText(thisActivity, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
            }
			else{
				// A non-empty link is opened directly; otherwise the donation URL is requested
				// from the server.
				if(currentMenu.getLink() != null && !currentMenu.getLink().equals("")){
					String url = currentMenu.getLink();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	thisActivity.startActivity(browserIntent);
				}
				else{
					new AQuery(thisActivity);
					
					CommonHelper commonHelper = new CommonHelper(thisActivity);
			    	// The request URL is the current API server followed by the donation_url
			    	// string resource.
			    	String url = commonHelper.getCurrentApiServer() + thisActivity.getString(R.string.donation_url);
			    	// Every callback below dismisses this dialog, so it stays up until the request
			    	// succeeds or fails.
			    	final ProgressDialog dialog = ProgressDialog.show(thisActivity, null, "Loading...");
			    	AsyncHttpClient client = Constants.getNewHttpClient();
			    	
			    	RequestParams params = new RequestParams();
			    	params.put("editor", commonHelper.getCurrentEditor());
					params.put("appcode", commonHelper.getPushWooshAppCode());
					params.put("email", "");
					params.put("deviceid", commonHelper.getDeviceId());
					
					client.post(url, params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject json) {	
							try {
								// The returned URL is opened only when "success" is nonzero. A
								// missing "success" or "url" key throws JSONException, which is
								// logged, and nothing opens. The dismiss call comes after the try,
								// so it runs in both cases.
								if(json != null && json.getInt("success") != 0){
									String url = json.getString("url");
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        	    	thisActivity.startActivity(browserIntent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			            	dialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
							// Status 0 means no HTTP response arrived. The exact-class checks mean
							// a subclass of IOException matches none of them and shows no toast.
							if (statusCode == 0) {
								if (error.getClass().equals(IOException.class)) {
							        Toast.makeText(thisActivity, Constants.MsgNoConnection, Toast.LENGTH_LONG).show();
							    } else if (error.getClass().equals(MalformedURLException.class)) {
							    	Toast.makeText(thisActivity, Constants.MsgWrongUrl, Toast.LENGTH_LONG).show();
							    } else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class) ) {
							    	Toast.makeText(thisActivity, Constants.MsgTimedOut, Toast.LENGTH_LONG).show();
							    }
							}
					    	System.out.println("CODE ERROR: " +  statusCode);
				        	System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
				        	dialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
							if (statusCode == 0) {
								if (error.getClass().equals(IOException.class)) {
							        Toast.makeText(thisActivity, Constants.MsgNoConnection, Toast.LENGTH_LONG).show();
							    } else if (error.getClass().equals(MalformedURLException.class)) {
							    	Toast.makeText(thisActivity, Constants.MsgWrongUrl, Toast.LENGTH_LONG).show();
							    } else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class) ) {
							    	Toast.makeText(thisActivity, Constants.MsgTimedOut, Toast.LENGTH_LONG).show();
							    }
							}
					    	System.out.println("CODE ERROR: " +  statusCode);
				        	System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
							dialog.dismiss();
						}
					});
				}
        	}	 
		}
		else if (module.equals("html")) {
			String data = "";
			try {
				JSONObject options = new JSONObject(currentMenu.getOptions());
				// "%%" is first collapsed to "%" and the result is then URL-decoded as UTF-8. For
				// example, "%%3Cb%%3E" becomes "%3Cb%3E" and then "<b>"; a "+" also decodes to a
				// space. If the options are not valid JSON, data stays "" and the screen still
				// opens.
				data = options.optString("html");
				if(data != null){
		        	data = data.replace("%%", "%");
					data = URLDecoder.decode(data, "UTF-8");
					System.out.println("data html: " + data);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent i = new Intent();
			i.putExtra("label", currentMenu.getText());
	        i.putExtra("data", data);
	        i.putExtra("isSideMenu", isSideMenu);
			i.setClass(thisActivity.getApplicationContext(), WebViewActivity.class);
			thisActivity.startActivity(i);
		}
		else {
			// Any other module gets the same external or internal split as browser, but without
			// the network check or the "main" extra.
			String type = "internal";
			try {
				JSONObject options = new JSONObject(currentMenu.getOptions());
				type = options.optString("type");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(type.equals("external")){
				String url = currentMenu.getLink();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	thisActivity.startActivity(browserIntent);
			}
			else{
				Intent i = new Intent();
				i.putExtra("label", currentMenu.getText());
		        i.putExtra("url", currentMenu.getLink());
		        i.putExtra("isSideMenu", isSideMenu);
				i.setClass(thisActivity.getApplicationContext(), WebViewActivity.class);
				thisActivity.startActivity(i);
			}
		}
	}

	/**
	 * Finds which menu under the given parent sits at the tapped cell of the current page. Normal
	 * layout uses 3 columns, 90 dp rows and 155 dp of reserved height; the bike-shop theme uses 2
	 * columns, 150 dp rows and 255 dp reserved.
	 */
	private void startNewActivity(int position, String _parentName) {
		DatabaseHandler db = new DatabaseHandler(thisActivity.getApplicationContext());
		CommonHelper commonHelper = new CommonHelper(thisActivity.getApplicationContext());
		int columnTotal = 3;
		int rowDefaultHeight = 90;
		int usedHeight = 155;
		if(commonHelper.checkThemeBikeShop()){
			columnTotal = 2;
			rowDefaultHeight = 150;
			usedHeight = 255;
		}
		Display display = thisActivity.getWindowManager().getDefaultDisplay();
		int width = 0;
		int height = 0;
		
		// Display.getSize only exists from API 13; older devices use the getWidth and getHeight
		// calls instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {	//13
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
		}else {
	        width = display.getWidth();
	        height = display.getHeight();
		}
		DisplayMetrics metrics = thisActivity.getResources().getDisplayMetrics();
		// Divides the pixel height by density to get dp, subtracts the reserved height, and then
		// integer division counts the whole rows that fit. For example, 1920 px at density 3 is
		// 640 dp; 640 - 155 = 485, and 485 / 90 = 5 rows, which gives 15 cells per page in the
		// normal layout.
		int remainHeight = (int) (height/metrics.density - usedHeight);
		int containerRows = remainHeight / rowDefaultHeight;
		System.out.println("_parentName " + _parentName + " position: " + position + (mPageNumber * containerRows * columnTotal));
		
		// Absolute index is page × cells per page + position. With the numbers above, page 2 and
		// position 4 give 2 × 15 + 4 = 34.
		DBMenu currentMenu = db.getMenuAtPositionWithParent(mPageNumber * containerRows * columnTotal + position, _parentName);
		if(currentMenu != null){
			gotoActivity(currentMenu, false);
		}
	}
}
