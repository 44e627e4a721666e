/*
 * Hosts the profile fragment. Its title is the intent's "label" extra, or the profile title
 * resource when that extra is null. A back press goes to the main menu when the screen was opened
 * from the side menu.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.ProfileFragment;

public class ProfileActivity extends TemplateActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle b = getIntent().getExtras();
		// With no extras at all, no title is set here.
		if(b != null) {
			if(b.getString("label") != null){
				setLABEL_TEXT(b.getString("label"));
			}
			else{
				setLABEL_TEXT(getString(R.string.title_activity_profile));
			}
		}
		super.onCreate(savedInstanceState);
		if (findViewById(R.id.content_placeholder) != null) {
			if (savedInstanceState != null) {
				return;
			}
			ProfileFragment profileFragment = new ProfileFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_placeholder, profileFragment);
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		Bundle b = getIntent().getExtras();
		if(b != null) {
			// When this flag is true, MainMenuActivity is started in place of the usual back step,
			// and this screen is not finished.
			if(b.getBoolean("isSideMenu"))
			{
				Intent intent = new Intent();
				intent.setClass(this, MainMenuActivity.class);
				startActivity(intent);
			}
			else{
				super.onBackPressed();
			}
		}
		else{
			super.onBackPressed();
		}
	}
}
