/*
 * Shows one message. It copies the serialized JsonMessage stored under the fragment's
 * ARG_JSONMESSAGE key from the intent extras into the arguments of a new MessagesDetailFragment.
 * The fragment is added only on first creation and only when extras exist.
 */
package bvn.moball01;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.JsonMessage;
import bvn.moball01.fragments.MessagesDetailFragment;

public class MessagesDetailsActivity extends TemplateActivity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setLABEL_TEXT(getString(R.string.title_activity_messages));
		
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.content_placeholder) != null)
		{
			if(savedInstanceState != null)
				return;
			
			MessagesDetailFragment fragment = new MessagesDetailFragment();
			
			Bundle b = getIntent().getExtras();
			
			if(b != null)
			{
				JsonMessage jsonMessage = (JsonMessage) b.getSerializable(MessagesDetailFragment.ARG_JSONMESSAGE);
								
				Bundle args = new Bundle();
				
				// Unlike the directory details screen, the object travels inside the arguments
				// bundle rather than through a setter.
				args.putSerializable(MessagesDetailFragment.ARG_JSONMESSAGE, jsonMessage);
				
				fragment.setArguments(args);
				
				FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
					
				transactions.add(R.id.content_placeholder, fragment);
					
				transactions.commit();
			}
		}
	}
}
