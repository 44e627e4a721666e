/*
 * Shows one directory entry from the label, position and serialized JsonDirectory that
 * DirectoryActivity.onDirectorySelected put in the intent. Position and label reach the new
 * DirectoryDetailFragment as arguments, and the directory object reaches it through a setter.
 */
package bvn.moball01;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.fragments.DirectoryDetailFragment;

public class DirectoryDetailsActivity extends TemplateActivity 
{		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Bundle b = getIntent().getExtras();
		
		setLABEL_TEXT(b.getString("label"));
		
		super.onCreate(savedInstanceState);
				
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
				
			DirectoryDetailFragment fragment = new DirectoryDetailFragment();
			
			if(b!=null)
			{
				JsonDirectory jsonDirectory = (JsonDirectory) b.getSerializable("jsonDirectory");
				// getInt yields 0 when "position" is absent.
				Integer position = b.getInt("position");
				
				Bundle args = new Bundle();
				
				args.putInt(DirectoryDetailFragment.ARG_POSITION, position);
				args.putString(DirectoryDetailFragment.LABEL_TEXT, b.getString("label"));
				
				fragment.setArguments(args);
				
				// Set through the setter, so the directory object is not part of the fragment's
				// arguments bundle.
				fragment.setJsonDirectory(jsonDirectory);
				
				FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
					
				transactions.add(R.id.content_placeholder, fragment);
					
				transactions.commit();
			}
		}
	}	
}
