/*
 * Builds side-menu rows from a string array, inflating drawer_list_item for every row and styling
 * the last row differently.
 */
package bvn.moball01.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import bvn.moball01.R;

import com.androidquery.AQuery;

public class SideMenuListAdapter extends ArrayAdapter<String> {
	
	
	private Activity thisActivity;
	/**
	 * The row count that getCount reports; it must not exceed the array's length, or getView reads
	 * past the end.
	 */
	private int total;
	private int layoutId;

	private String[] data;
	
	public SideMenuListAdapter(Activity context, int _id, String[] list, int _total) {
		super(context, R.layout.drawer_list_item, list);

		total = _total;
		layoutId = _id;
		thisActivity = context;

		data = list;
		
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so the last-row styling below never carries over
		// to another row.
		View view = thisActivity.getLayoutInflater().inflate(R.layout.drawer_list_item, null);
		AQuery aq = new AQuery(view);
		
		aq.id(R.id.menutext).text(data[position]);
		
		// Last item is drawn without background and with smaller text
		if (position == (total-1)) {
			view.setBackgroundColor(Color.TRANSPARENT);
			aq.id(R.id.menutext).textSize(10f);
		}
		
		
		return view;
    }

	@Override
	public int getCount() {
		return total;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


}
