package bvn.moball01.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bvn.moball01.R;

import com.androidquery.AQuery;

/**
 * The action bar under a directory entry: map, website, email and call, in that order. An action
 * the entry has no data for is dimmed.
 */
public class MenuBottomAdapter extends BaseAdapter {

	private static final int[] ICONS = { R.drawable.icon_location_white,
			R.drawable.icon_browser_white, R.drawable.icon_mail_white,
			R.drawable.icon_call_white };

	private Activity activity;
	private Boolean[] availables;

	public MenuBottomAdapter(Activity a, Boolean[] availables) {
		this.activity = a;
		this.availables = availables;
	}

	@Override
	public int getCount() {
		return availables.length;
	}

	@Override
	public Object getItem(int pos) {
		return availables[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(R.layout.details_directory_bottom, parent, false);
		}

		AQuery aq = new AQuery(view);
		aq.id(R.id.buttonBottom).image(ICONS[pos]);
		// Full colour when the action can be used, faded otherwise.
		view.setAlpha(availables[pos] ? 1f : 0.3f);

		return view;
	}
}
