package bvn.moball01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import bvn.moball01.Constants;
import bvn.moball01.R;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * The comments of one content item, one JSON object each: "name", "comment", "createdon" and
 * "registerid" (the commenter's Facebook id, for the avatar).
 */
public class CommentsListAdapter extends ArrayAdapter<JSONObject> {
	private int resource;
	private List<JSONObject> comments;

	public CommentsListAdapter(Context context, int resource, List<JSONObject> comments) {
		super(context, resource, comments);
		this.resource = resource;
		this.comments = comments;
	}

	/**
	 * Shows the given comments. The caller refills the list it first passed and hands it in again,
	 * so the list is taken as it is, not copied.
	 */
	public void resetList(List<JSONObject> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return comments.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		JSONObject data = getItem(position);
		CommonHelper commonHelper = new CommonHelper(getContext());
		AQuery aq = new AQuery(convertView);

		aq.id(R.id.comment_name).text(Constants.getClearData(data, "name"));
		aq.id(R.id.comment_content).text(Constants.getClearData(data, "comment"));

		String date = Constants.getClearData(data, "createdon");
		aq.id(R.id.comment_date).text(date.length() > 0 ? commonHelper.convertStringDateToString(date, "dd/MM kk:mm") : "");

		// A round avatar, as on the detail header: the Facebook picture, or the app's default one
		float density = getContext().getResources().getDisplayMetrics().density;
		ImageOptions options = new ImageOptions();
		options.round = 40;
		options.ratio = 1.0f;
		options.targetWidth = (int) (38 * density);
		String registerid = Constants.getClearData(data, "registerid");
		if (registerid.length() > 0) {
			aq.id(R.id.comment_avatar).image("http://graph.facebook.com/" + registerid + "/picture", options);
		} else {
			aq.id(R.id.comment_avatar).image(commonHelper.getAppDefaultAvatar(), options);
		}

		return convertView;
	}
}
