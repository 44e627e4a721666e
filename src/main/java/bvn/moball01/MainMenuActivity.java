package bvn.moball01;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;

import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.fragments.MainMenuFragment;
import bvn.moball01.helper.CommonHelper;

/**
 * Root screen. It hosts MainMenuFragment and warns when location services are off.
 */
public class MainMenuActivity extends TemplateActivity 
{			
	private DatabaseHandler db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		setLABEL_TEXT(getString(R.string.title_activity_main_menu));
		// This is the root, so no back icon is shown.
		setNO_ICON_BACK(true);
		
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.content_placeholder) != null)
		{
			// The click handlers below use db, which is only created after this return.
			if(savedInstanceState != null)
				return;
			
			db = new DatabaseHandler(this);
			
			CommonHelper commonHelper = new CommonHelper(getApplicationContext());
			
			// When checkThemeBikeShop is true, the action bar placeholder is hidden.
			if(commonHelper.checkThemeBikeShop())
				findViewById(R.id.actionbar_placeholder).setVisibility(View.GONE);
				
			MainMenuFragment mainMenuFragment = new MainMenuFragment();
			
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
			
			Bundle args = new Bundle();
			
			args.putString("parent", "");
			
			// A missing IconAppLogo setting sends an empty icon string, not null.
			if(db.getSetting("IconAppLogo")!=null)
				args.putString("icon", db.getSetting("IconAppLogo").getValue());
			else
				args.putString("icon","");
			
			mainMenuFragment.setArguments(args);
		
			transactions.add(R.id.content_placeholder, mainMenuFragment);
		
			transactions.commit();
		}
		
		// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list such as "gps,network", so
		// contains tests for substrings.
		String provider = Settings.Secure.getString(getContentResolver(),	Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

	     // GPS alone or no provider at all shows a dialog. Any list containing network shows
	     // nothing.
	     if (provider.contains("gps") &&  !provider.contains("network")){
	    // if gps enabled and network not enabled  
	            new AlertDialog.Builder(this) 
	            .setMessage("Only GPS Enabled")			          
	            .setPositiveButton("Enable Location Services", 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                              // Opens the system location settings. The check runs only in
	                              // onCreate, so nothing re-checks when the user returns.
	                              startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));    
	                        }
	                    })
	            .setNegativeButton("Close", 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                              dialog.cancel();
	                        }
	                    }).create().show();    
	        }
	     else if (!provider.contains("gps") && !provider.contains("network")){
	    // both are not enabled
	            new AlertDialog.Builder(this) 
	            .setMessage("No Location Services Enabled")			          
	            .setPositiveButton("Enable Location Services", 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                              startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));    
	                        }
	                    })
	            .setNegativeButton("Close", 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                              dialog.cancel();
	                        }
	                    }).create().show();    
	     }
	}
	
    /**
     * Left empty so back never leaves the root menu. Screens opened with isSideMenu come back
     * here.
     */
    @Override  
    public void onBackPressed()
    {
    	
    }
	
	/**
	 * Falls back to the label "Settings" when no menu row has the module "setting". Both branches
	 * set isSideMenu.
	 */
	public void settingModuleClick(View v)
	{
		v.startAnimation(AnimationUtils.loadAnimation(this,	R.drawable.image_click));
		
		DBMenu dbMenu = db.getMenuByModule("setting");
		
		System.out.println(dbMenu);
		
		if(dbMenu!=null)
        {				
			Intent intent = new Intent();
			
			intent.putExtra("label", dbMenu.getText());
			intent.putExtra("isSideMenu", true);
			
			intent.setClass(getApplicationContext(), SettingsActivity.class);
							
			startActivity(intent);
        }
		else
		{	 		
			Intent intent = new Intent();
			
			intent.putExtra("label", "Settings");
			intent.putExtra("isSideMenu", true);				
			
			intent.setClass(getApplicationContext(), SettingsActivity.class);
							
			startActivity(intent);
		}
	}
	
	/**
	 * The fallback uses label "inbox", module "message" and id 0, which MessagesActivity treats as
	 * no id.
	 */
	public void messageModuleClick(View v)
	{
		v.startAnimation(AnimationUtils.loadAnimation(this,	R.drawable.image_click));
				
		DBMenu dbMenu = db.getMenuByModule("message");
		
		if(dbMenu!=null)
        {					
			Intent intent = new Intent();
			
			intent.putExtra("label", dbMenu.getText());
			intent.putExtra("module", dbMenu.getModule());
			intent.putExtra("id", dbMenu.getID());
			
			intent.putExtra("isSideMenu", true);
			
			intent.setClass(getApplicationContext(), MessagesActivity.class);
							
			startActivity(intent);
        }
		else
		{
			Intent intent = new Intent();
			
			intent.putExtra("label", "inbox");
			intent.putExtra("module", "message");
			intent.putExtra("id", 0);
			
			intent.putExtra("isSideMenu", true);
			
    		intent.setClass(getApplicationContext(), MessagesActivity.class);
    		
    		startActivity(intent);				
		}
	}
}
