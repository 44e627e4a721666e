/*
 * Root menu screen with a title and no back icon. On first creation it adds a MainMenuFragment
 * whose arguments carry an empty parent and the icon from db.getSetting("IconAppLogo"), and it
 * hides the action bar when checkThemeBikeShop is true. It then checks the allowed location
 * providers and offers a dialog linking to location settings when only GPS, or neither provider,
 * is on. The back key does nothing here, and other screens start this one when they were opened
 * from the side menu.
 */
package bvn.moball01;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import bvn.moball01.fragments.MainMenuFragment;
import bvn.moball01.helper.CommonHelper;

public class MainMenuActivity extends TemplateActivity 
{			
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		setLABEL_TEXT(getString(R.string.title_activity_main_menu));
		setNO_ICON_BACK(true);
		
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
			
			CommonHelper commonHelper = new CommonHelper(getApplicationContext());
			
			// Runs only on first creation, because a restored instance returned just above.
			if(commonHelper.checkThemeBikeShop())
				findViewById(R.id.actionbar_placeholder).setVisibility(View.GONE);
				
			MainMenuFragment mainMenuFragment = new MainMenuFragment();
			
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
			
			Bundle args = new Bundle();
			
			args.putString("parent", "");
			
			// A null setting falls back to an empty string, so the "icon" key is always present.
			if(db.getSetting("IconAppLogo")!=null)
				args.putString("icon", db.getSetting("IconAppLogo").getValue());
			else
				args.putString("icon","");
			
			mainMenuFragment.setArguments(args);
		
			transactions.add(R.id.content_placeholder, mainMenuFragment);
		
			transactions.commit();
		}
		
		// The value is a comma-separated list of provider names, checked by substring. With "gps"
		// alone the first dialog shows, with neither provider the second shows, and if "network"
		// is present there is no dialog. A restored instance never gets here because of the
		// earlier return.
		String provider = Settings.Secure.getString(getContentResolver(),	Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

	     if (provider.contains("gps") &&  !provider.contains("network")){
	    // if gps enabled and network not enabled  
	            new AlertDialog.Builder(this) 
	            .setMessage("Only GPS Enabled")			          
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
     * The empty body keeps the back key from leaving this screen.
     */
    @Override  
    public void onBackPressed()
    {
    	
    }
}
