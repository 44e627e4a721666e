/*
 * Events list built on DirectoryActivity, with label, type, icon and adapter type preset before
 * super.onCreate; intent extras still override the first three.
 */
package bvn.moball01;

import android.os.Bundle;

public class EventsActivity extends DirectoryActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setLabel(getString(R.string.title_activity_events));			
		setType(getString(R.string.events_type));
		setIcon("icon_calendar");
		setAdapterType("events");
		super.onCreate(savedInstanceState);
	}
}
