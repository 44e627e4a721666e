/*
 * Shows one photo or video item. It picks the header text from the "type" extra and runs the
 * inherited setup. On a first creation it copies seven string extras into a JSON object, hands
 * that to a ContentDetailFragment, and adds the fragment to the content placeholder.
 */
package bvn.moball01;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.ContentDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDetailsActivity extends TemplateActivity 
{		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Bundle b = getIntent().getExtras();				
		String type = b.getString("type");
		
		// Only "photos" and "videos" change the label; any other type keeps whatever label
		// TemplateActivity already holds. Like every activity here that sets a label, this runs
		// before super.onCreate.
		if(type.equals("photos"))
			setLABEL_TEXT("PHOTO");
		else if(type.equals("videos"))
			setLABEL_TEXT("VIDEO");			
		
		super.onCreate(savedInstanceState);
				
		if(findViewById(R.id.content_placeholder) != null)
		{
			// A restored activity already has its earlier fragment back from the fragment manager,
			// so adding a new one would stack a duplicate.
			if(savedInstanceState != null)
				return;
				
			ContentDetailFragment fragment = new ContentDetailFragment();
			
			if(b!=null)
			{
				// A missing extra gives null from getString, and org.json's put with a null value
				// removes the key, so absent extras simply leave their key out.
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", b.getString("type"));
					obj.put("title", b.getString("title"));
					obj.put("description", b.getString("description"));
					obj.put("url", b.getString("url"));
					obj.put("thumbnail", b.getString("thumbnail"));					
					obj.put("createdon", b.getString("createdon"));
					obj.put("contentid", b.getString("contentid"));
					fragment.setJSONObject(obj);
					
					FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
				
					transactions.add(R.id.content_placeholder, fragment);
				
					transactions.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
	}	
}
