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
 * Rows of events. It works on the caller's own list, so sorting the adapter reorders that list and
 * a clicked position still indexes it. Rows always use the events_listview layout, whatever
 * layout the caller names, as the news list picks its own row layouts.
 */
public class EventListAdapter extends ArrayAdapter<JsonDirectory> {

	public EventListAdapter(Context context, int resource, List<JsonDirectory> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.events_listview, parent, false);
		}

		JsonDirectory data = getItem(position);
		CommonHelper commonHelper = new CommonHelper(getContext());
		AQuery aq = new AQuery(convertView);

		aq.id(R.id.title).text(data.getTitle());
		aq.id(R.id.description).text(Html.fromHtml(data.getDescription().replaceAll("<img.+?>", "")).toString());

		// Day and month of the start as a calendar leaf, and "dd/MM - dd/MM" for the run of the event
		String day = "", month = "", date = "";
		if (data.getStartdate().length() > 0) {
			day = commonHelper.convertStringDateToString(data.getStartdate(), "dd");
			month = commonHelper.convertStringDateToString(data.getStartdate(), "MMM");
			date = commonHelper.getDayMonthFromString(data.getStartdate());
		}
		if (data.getEnddate().length() > 0) {
			date = date + " - " + commonHelper.getDayMonthFromString(data.getEnddate());
		}
		aq.id(R.id.day).text(day);
		aq.id(R.id.month).text(month);
		aq.id(R.id.date).text(date);

		// The event's image, or the app logo when it has none (as the news list does)
		DatabaseHandler db = new DatabaseHandler(getContext());
		if (data.getLink().length() > 0) {
			aq.id(R.id.thumbnailNews).image(data.getLink());
		} else if (db.getSetting("IconAppLogo") != null) {
			aq.id(R.id.thumbnailNews).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));
		} else {
			aq.id(R.id.thumbnailNews).clear();
		}

		return convertView;
	}
}
