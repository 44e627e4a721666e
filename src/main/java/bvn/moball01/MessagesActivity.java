/*
 * Messages list for a menu item. It reads label, menu id and module from the extras, using the
 * messages title string when no label is given. On first creation it adds a MessagesFragment with
 * module and id as arguments. Back returns to MainMenuActivity for side-menu launches.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.MessagesFragment;

public class MessagesActivity extends TemplateActivity
{	
	private String module;	
	private int menuId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Bundle b = getIntent().getExtras();
		
		if(b != null)
		{
			// With no extras at all, neither branch runs and no label is set here.
			if(b.getString("label") != null)
				setLABEL_TEXT(b.getString("label"));
			else
				setLABEL_TEXT(getString(R.string.title_activity_messages));
				
			// getInt returns 0 for a missing key, so 0 counts as absent and menuId stays 0.
			if(b.getInt("id") != 0)
				setMenuId(b.getInt("id"));
			
			if(b.getString("module") != null)
				setModule(b.getString("module"));
		}
		
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
			
			MessagesFragment fragment = new MessagesFragment();
			
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
			
			Bundle args = new Bundle();
			
			args.putString("module", module);
			// Null module and zero id are passed as they are when the extras lacked them.
			args.putInt("id", menuId);
			
			fragment.setArguments(args);
			
			transactions.add(R.id.content_placeholder, fragment);
		
			transactions.commit();
		}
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
	
	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
