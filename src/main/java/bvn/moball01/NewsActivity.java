/*
 * News list for a menu item. It copies label, feed URL, menu id and module from the extras into
 * fields, then sets the title and a dark background before the inherited setup. On first creation
 * a NewsFragment gets the URL, module and id as arguments. The fragment calls onNewsSelected when
 * an item is chosen, which starts NewsDetailsActivity with the item and its position. Back returns
 * to MainMenuActivity for side-menu launches.
 */
package bvn.moball01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.RSSItem;
import bvn.moball01.fragments.NewsFragment;

public class NewsActivity extends TemplateActivity
									implements NewsFragment.OnNewsSelectedListener
{	
	private String label;
	private String url;
	private String module;
	
	private int menuId;
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String _label) {
		this.label = _label;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String _url) {
		this.url = _url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Bundle b = getIntent().getExtras();
		
		// A field changes only when its extra is present; an id of 0 counts as absent, since
		// getInt returns 0 for a missing key.
		if(b != null)
		{
			if(b.getString("label") != null)
				setLabel(b.getString("label"));		
			
			if(b.getString("url") != null)
				setUrl(b.getString("url"));	
			
			if(b.getInt("id") != 0)
				setMenuId(b.getInt("id"));
			
			if(b.getString("module") != null)
				setModule(b.getString("module"));
		}
		
		// Without a "label" extra this passes null.
		setLABEL_TEXT(this.label);
		setDARK_BG(true);
		
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
			
			NewsFragment newsFragment = new NewsFragment();
			
			FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
			
			Bundle args = new Bundle();
			
			// Values missing from the intent go into the arguments as null, or 0 for the id.
			args.putString("url", url);
			args.putString("module", module);
			args.putInt("id", menuId);
			
			newsFragment.setArguments(args);
			
			transactions.add(R.id.content_placeholder, newsFragment);
		
			transactions.commit();
		}
	}
	
	@Override
	public void onNewsSelected(RSSItem data, int position) 
	{
		Intent intent = new Intent();
		
		// Same extras as DirectoryActivity.onDirectorySelected, except that the item key is
		// "rssItem" and no label is sent.
		intent.putExtra("position", position);		
		intent.putExtra("rssItem", data);
		
		intent.setClass(this, NewsDetailsActivity.class);
		
		startActivity(intent);		
	}
	
	@Override
	public void onBackPressed() 
	{
		Bundle b = getIntent().getExtras();
		
		// Only an explicit true for "isSideMenu" starts MainMenuActivity; otherwise the default
		// back behaviour runs.
		if(b!=null && b.getBoolean("isSideMenu"))
		{
			Intent intent = new Intent();
			
			intent.setClass(this, MainMenuActivity.class);
							
			startActivity(intent);
		}
		else
			super.onBackPressed();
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
}
