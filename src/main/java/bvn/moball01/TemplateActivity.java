/*
 * Base screen for most activities here. Subclasses set the title, the dark-background flag and the
 * back-icon flag before calling onCreate. onCreate then logs an analytics screen view, inflates
 * the shared layout, fills the side drawer from menus in the local database, and adds the action
 * bar and sponsor fragments. The drawer opens from the menu key or from the action bar's callback.
 * WebViews follow the activity's pause and resume, and two click handlers open the settings and
 * message screens marked as side-menu launches.
 */
package bvn.moball01;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import bvn.moball01.adapter.SideMenuListAdapter;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.fragments.ActionbarFragment;
import bvn.moball01.fragments.SponsoredFragment;
import bvn.moball01.helper.CommonHelper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class TemplateActivity extends FragmentActivity implements
		ActionbarFragment.OnMenuDrawerListener {

	private DrawerLayout mDrawerLayout;
	private ListView dListView;
	/**
	 * onCreate reads these values, so subclasses must call the setters before super.onCreate.
	 */
	private String LABEL_TEXT;
	private Boolean DARK_BG = false, NO_ICON_BACK = false;
	private String[] dListTitles;
	/**
	 * Opened in onCreate and reused by the module click handlers.
	 */
	protected DatabaseHandler db;

	public TemplateActivity() {

	}

	public String getLABEL_TEXT() {
		return LABEL_TEXT;
	}

	public void setLABEL_TEXT(String lABEL_TEXT) {
		LABEL_TEXT = lABEL_TEXT;
	}

	public Boolean getDARK_BG() {
		return DARK_BG;
	}

	public void setDARK_BG(Boolean dARK_BG) {
		DARK_BG = dARK_BG;
	}

	public Boolean getNO_ICON_BACK() {
		return NO_ICON_BACK;
	}

	public void setNO_ICON_BACK(Boolean nO_ICON_BACK) {
		NO_ICON_BACK = nO_ICON_BACK;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonHelper commonHelper = new CommonHelper(this);

		//Google Analytic
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The tracker id comes from CommonHelper, and the screen name is the subclass-set title.
		Tracker t = analytics.newTracker(commonHelper.getGoogleAnalyticId());
		t.setScreenName(LABEL_TEXT);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		setContentView(R.layout.activity_template);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		dListView = (ListView) findViewById(R.id.left_drawer);

		//get all menu from local DB
		db = new DatabaseHandler(getApplicationContext());
		// Menus fetched with an empty parent supply the drawer's middle entries.
		List<DBMenu> dbMenuList = db.getAllMenuWithParent("");

		// dListTitles holds the fixed entries first, then the menu texts, then a version slot. For
		// example, with 4 menus a normal app gets length 6: "Home" at 0, menus at 1-4 and the
		// version at 5. A preview app gets length 7: "Submit Preview Code" at 0, "Home" at 1,
		// menus at 2-5 and the version at 6.
		int arrayPosition = 1;
		if(commonHelper.isPreviewApp())
		{
			dListTitles = new String[dbMenuList.size() + 3];
			dListTitles[0] = "Submit Preview Code";
			dListTitles[1] = "Home";
			arrayPosition = 2;
		}
		else
		{
			dListTitles = new String[dbMenuList.size() + 2];
			dListTitles[0] = "Home";
		}



		for (int i = 0; i < dbMenuList.size(); i++) {
			dListTitles[i+arrayPosition] = dbMenuList.get(i).getText();
		}

		//Set App version at the last menu item
		String appVersion = "";
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// When no version name was found, the last slot stays null.
		if(!appVersion.equals("")){
			dListTitles[dbMenuList.size()+arrayPosition] = "Version " + appVersion;
		}

		

		// The count passed, size + 1 + arrayPosition, equals the array length in both cases (6 or
		// 7 in the example above).
		SideMenuListAdapter dAdapter = new SideMenuListAdapter(this,
				R.layout.drawer_list_item, dListTitles, dbMenuList.size()+1+arrayPosition);
		dListView.setAdapter(dAdapter);
		dListView
				.setOnItemClickListener(new ActivityMenuClickListener(this, -1));

		//display background
		ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
		// The drawer list and the full-screen background share the image stored under the
		// "IconBackgroundBlur" setting. Without that setting, both keep their layout defaults.
		if (db.getSetting("IconBackgroundBlur") != null) {
			Drawable d = commonHelper.getImageInternal(db
					.getSetting("IconBackgroundBlur").getValue(), "background");
			// setBackground exists from API 16 (Jelly Bean), and older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackground(d);
				dListView.setBackground(d);
			} else {
				imageView.setBackgroundDrawable(d);
				dListView.setBackgroundDrawable(d);
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Both fragments go into one transaction, which is committed once at the end.
		if (findViewById(R.id.actionbar_placeholder) != null) {
			// On recreation the fragment manager restores the earlier fragments, so the method
			// returns before adding duplicates and the transaction is left uncommitted.
			if (savedInstanceState != null) {
				return;
			}

			ActionbarFragment firstFragment = new ActionbarFragment();
			Bundle args = new Bundle();
			args.putString(ActionbarFragment.LABEL_TEXT, LABEL_TEXT);
			args.putBoolean(ActionbarFragment.BACKGROUND_DARK, DARK_BG);
			args.putBoolean(ActionbarFragment.NO_BACK_ICON, NO_ICON_BACK);

			firstFragment.setArguments(args);
			transaction.add(R.id.actionbar_placeholder, firstFragment);
		}
		if (findViewById(R.id.sponsor_placeholder) != null) {
			if (savedInstanceState != null) {
				return;
			}
			SponsoredFragment sponsorFragment = new SponsoredFragment();
			transaction.add(R.id.sponsor_placeholder, sponsorFragment);
		}

		transaction.commit();

	}
	

	/**
	 * The hardware menu key opens the drawer, and all other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			// menu
			mDrawerLayout.openDrawer(dListView);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * ActionbarFragment calls this through OnMenuDrawerListener, and it opens the same drawer as
	 * the menu key.
	 */
	@Override
	public void onMenuSelected() {
		mDrawerLayout.openDrawer(dListView);
	}
	
	/**
	 * Only logs changes in keyboard visibility.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	   if(newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO){
		   System.out.println("!!!!!!!!!!!!keyboard visible");
	   }
	    
	   else if(newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES ){
		   System.out.println("!!!!!!!!!!!!keyboard hidden");
	   }
	    
	}
	
	/**
	 * Pauses the WebView with id webView if the current layout has one, and onResume resumes it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		WebView mWebView = (WebView) findViewById(R.id.webView);
		if (mWebView != null) {
			System.out.println("mwebview " + mWebView.toString());
			mWebView.onPause();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();

		WebView mWebView = (WebView) findViewById(R.id.webView);
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	/**
	 * Plays the click animation and opens SettingsActivity with isSideMenu set to true, so its
	 * back press leads to MainMenuActivity. The label is the "setting" module's menu text, or
	 * "Settings" when no such menu exists.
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
	 * Follows the same pattern for MessagesActivity. Label, module and id come from the "message"
	 * menu, or fall back to "inbox", "message" and 0.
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
