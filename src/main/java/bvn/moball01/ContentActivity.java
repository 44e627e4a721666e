/*
 * Shows a ContentFragment for the label, type and icon passed in the launching Intent. When the
 * fragment reports a selection, it opens the details screen for that item. When it was opened from
 * the side menu, Back goes to the main menu instead of the previous screen.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.JsonContent;
import bvn.moball01.fragments.ContentFragment;

public class ContentActivity extends TemplateActivity implements ContentFragment.OnDirectorySelectedListener{
	private String label;
	private String type;
	private String icon;

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// A missing extra leaves its field null, and that null is passed on to setLABEL_TEXT and
		// the fragment arguments.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getString("label") != null) {
				setLabel(b.getString("label"));
			}
			if (b.getString("type") != null) {
				setType(b.getString("type"));
			}
			if (b.getString("icon") != null) {
				setIcon(b.getString("icon"));
			}
		}
		setLABEL_TEXT(label);
		super.onCreate(savedInstanceState);		
		if (findViewById(R.id.content_placeholder) != null) {
			// When state is being restored, the fragment manager re-creates the existing fragment,
			// so adding another would stack a duplicate.
			if (savedInstanceState == null) {
				ContentFragment fragment = new ContentFragment();
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Bundle args = new Bundle();
				args.putString(ContentFragment.TYPE, type);
				args.putString(ContentFragment.ICON, icon);
				fragment.setArguments(args);
				transaction.add(R.id.content_placeholder, fragment);
				transaction.commit();
			}
        }
	}
	
	@Override
	public void onDirectorySelected(JsonContent data, int position) {
		// The selected item and its position go to the details screen, together with this screen's
		// label.
		Intent i = new Intent();
		i.putExtra("position", position);
		i.putExtra("jsonDirectory", data);
		i.putExtra("label", label);
		i.setClass(this, DirectoryDetailsActivity.class);
		startActivity(i);
	}
	
	public void onBackPressed() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getBoolean returns false when the key is absent, so only a side-menu launch restarts
			// MainMenuActivity; every other case uses normal Back.
			if( b.getBoolean("isSideMenu") ) {
				Intent i = new Intent();
				i.setClass(this, MainMenuActivity.class);
				startActivity(i);
			}
			else{
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}
	}
}
