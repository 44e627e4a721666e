package bvn.moball01.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import bvn.moball01.R;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;

import java.util.List;

/**
 * Rows of directory or offer entries. It works on the caller's own list, so a clicked position
 * indexes that list directly.
 */
public class DirectoryListAdapter extends ArrayAdapter<JsonDirectory> {
	private int resource;

	public DirectoryListAdapter(Context context, int resource, List<JsonDirectory> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		JsonDirectory data = getItem(position);
		AQuery aq = new AQuery(convertView);

		aq.id(R.id.title).text(data.getTitle());
		// The description is HTML; the row shows its text without the images.
		aq.id(R.id.description).text(Html.fromHtml(data.getDescription().replaceAll("<img.+?>", "")).toString());

		// The entry's image, or the app logo when it has none (as the news list does)
		DatabaseHandler db = new DatabaseHandler(getContext());
		if (data.getLink().length() > 0) {
			aq.id(R.id.image).image(data.getLink());
		} else if (db.getSetting("IconAppLogo") != null) {
			CommonHelper commonHelper = new CommonHelper(getContext());
			aq.id(R.id.image).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));
		} else {
			aq.id(R.id.image).clear();
		}

		return convertView;
	}
}
