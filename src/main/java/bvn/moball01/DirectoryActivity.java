/*
 * Lists directory entries for a menu item. onCreate copies label, type, icon, menu id, module and
 * URL from the intent extras into fields, then passes them with the adapter type as arguments to a
 * DirectoryFragment. The fragment reports a tap through onDirectorySelected, which opens
 * DirectoryDetailsActivity with the entry, its position and the label. A LocationClient is created
 * in onCreate, connected in onStart and disconnected in onStop, and is handed out through
 * getLocationClient. Back returns to MainMenuActivity when the screen was opened from the side
 * menu.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.fragments.DirectoryFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class DirectoryActivity extends TemplateActivity
													implements DirectoryFragment.OnDirectorySelectedListener, 
															   GooglePlayServicesClient.ConnectionCallbacks, 
															   GooglePlayServicesClient.OnConnectionFailedListener 
{
	/**
	 * Null until onCreate builds it; it is connected only between onStart and onStop.
	 */
	public LocationClient mLocationClient;
	private String label;
	private String type;
	private String icon;
	/**
	 * No extra fills this field, so it is null unless a subclass calls setAdapterType before
	 * onCreate, as EventsActivity does with "events".
	 */
	private String adapterType;
	
	private int menuId;
	private String module;
	
	private String url;
	
	public LocationClient getLocationClient()
	{
		return mLocationClient;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The activity passes itself as both the connection callback and the failure listener.
		mLocationClient = new LocationClient(this, this, this);
		
		Bundle b = getIntent().getExtras();
		
		// A field is overwritten only when its extra is present, so values a subclass set before
		// calling super.onCreate survive when the intent lacks that key.
		if(b != null)
		{
			if(b.getString("label") != null)
				setLabel(b.getString("label"));		
			
			if(b.getString("type") != null)
				setType(b.getString("type"));
			
			if(b.getString("icon") != null)
				setIcon(b.getString("icon"));
			
			// Bundle.getInt returns 0 for a missing key, so 0 counts as "no id" and menuId keeps
			// its earlier value, which defaults to 0.
			if(b.getInt("id") != 0)
				setMenuId(b.getInt("id"));
			
			if(b.getString("module") != null)
				setModule(b.getString("module"));
			
			if(b.getString(DirectoryFragment.URL) != null)
				setUrl(b.getString(DirectoryFragment.URL));
		}
		
		setLABEL_TEXT(label);
		
		super.onCreate(savedInstanceState);
				
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
				
			DirectoryFragment fragment = new DirectoryFragment();
			
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();			
			
			Bundle args = new Bundle();
			
			// Null values are stored as well; "module" and "id" use literal keys, while the other
			// four use the fragment's constants.
			args.putString("module", module);
			args.putInt("id", menuId);
			args.putString(DirectoryFragment.URL, url);
			args.putString(DirectoryFragment.TYPE, type);
			args.putString(DirectoryFragment.ICON, icon);
			args.putString(DirectoryFragment.ADAPTER, adapterType);
			
			fragment.setArguments(args);
			
			transactions.add(R.id.content_placeholder, fragment);
			
			transactions.commit();
		}
	}		
	
	@Override
	public void onConnected(Bundle dataBundle) 
	{
		
	}

	@Override
	public void onDisconnected() 
	{
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		connectionResult.hasResolution();
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// Pairs with the disconnect in onStop, so the client is connected only while the activity
		// is started.
		mLocationClient.connect();
	}

	@Override
	public void onStop() 
	{
		mLocationClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onDirectorySelected(JsonDirectory data, int position) 
	{
		Intent intent = new Intent();
		
		// DirectoryDetailsActivity reads back exactly these three keys: "position",
		// "jsonDirectory" and "label".
		intent.putExtra("position", position);		
		intent.putExtra("jsonDirectory", data);
		intent.putExtra("label", label);
		
		intent.setClass(this, DirectoryDetailsActivity.class);
		
		startActivity(intent);		
	}
	
	public String getModule() 
	{
		return module;
	}

	public void setModule(String module) 
	{
		this.module = module;
	}

	public int getMenuId() 
	{
		return menuId;
	}

	public void setMenuId(int menuId) 
	{
		this.menuId = menuId;
	}
	
	@Override
	public void onBackPressed() 
	{
		Bundle b = getIntent().getExtras();
		
		// getBoolean returns false for a missing key, so only an explicit true sends the user to
		// MainMenuActivity; this activity is not finished in that branch.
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
