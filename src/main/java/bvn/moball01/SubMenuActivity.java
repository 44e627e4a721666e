/*
 * Shows a sub-menu for the parent named in the intent extras. Parent, label and icon are read into
 * fields, and the label becomes the action-bar title with a back icon. A MainMenuFragment receives
 * the parent and icon as its arguments.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.MainMenuFragment;

public class SubMenuActivity extends TemplateActivity {

	/**
	 * These fields are filled only from the intent extras in onCreate, and a missing extra leaves
	 * its field null.
	 */
	private String parentName, label, icon;

	public SubMenuActivity() {

	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle b = getIntent().getExtras();
		if(b != null) {
			if(b.getString("parent") != null){
				setParentName(b.getString("parent"));
			}
			if(b.getString("label") != null){
				setLabel(b.getString("label"));
			}
			if(b.getString("icon") != null){
				setIcon(b.getString("icon"));
			}
		}
		// Without a parent, MainMenuActivity is started in place of this screen, which builds no
		// sub-menu.
		if (parentName == null) {
			Intent intent = new Intent();
			intent.setClass(this, MainMenuActivity.class);
			startActivity(intent);
			finish();
		}
		// Must run before super.onCreate, which uses the title as the analytics screen name and
		// passes it to the action bar fragment.
		setLABEL_TEXT(label);
		
		// With false, the action bar fragment receives NO_BACK_ICON as false.
		setNO_ICON_BACK(false);

		super.onCreate(savedInstanceState);

		if (findViewById(R.id.content_placeholder) != null) {
			// Also skips the fragment when the redirect to the main menu has already been started.
			if (savedInstanceState != null || parentName == null) {
				return;
			}

			// Create an instance of MainMenuFragment
			MainMenuFragment firstFragment = new MainMenuFragment();

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			Bundle args = new Bundle();
			args.putString("parent", parentName);
			args.putString("icon", icon);
			firstFragment.setArguments(args);

			// Add the fragment to the content placeholder
			transaction.add(R.id.content_placeholder, firstFragment);
			transaction.commit();
		}
	}

}
