package bvn.moball01.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bvn.moball01.R;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Draws one main-menu tile per entry: the icon file stored by the config, the menu text and, on
 * the bike shop theme, the unread count on the message tile.
 */
public class GridviewAdapter extends BaseAdapter {

	private Activity activity;
	private String[] thumbIds;
	private String[] texts;
	private String[] modules;
	private CommonHelper commonHelper;

	// The three arrays are parallel: index i is the icon, text and module of one entry.
	public GridviewAdapter(Activity a, String[] thumbIds, String[] texts, String[] modules) {
		this.activity = a;
		this.thumbIds = thumbIds;
		this.texts = texts;
		this.modules = modules;
		this.commonHelper = new CommonHelper(a);
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int pos) {
		return texts[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		boolean bikeShop = commonHelper.checkThemeBikeShop();

		View view = convertView;
		if (convertView == null) {
			int layout = bikeShop ? R.layout.bikeshop_details_menu_grid : R.layout.details_menu_grid;
			view = activity.getLayoutInflater().inflate(layout, parent, false);
		}

		AQuery aq = new AQuery(view);
		aq.id(R.id.icon).image(commonHelper.getImageInternal(thumbIds[pos], "logo"));
		aq.id(R.id.text).text(texts[pos]);

		// The badge stays hidden unless the server reports unread messages.
		aq.id(R.id.textMessage).visibility(View.GONE);
		aq.id(R.id.thumbnailMessage).visibility(View.GONE);
		if (bikeShop && "message".equals(modules[pos])) {
			checkMessageUnread(aq);
		}

		return view;
	}

	/**
	 * Asks the server for the unread total, as MainMenuFragment does for its badge, and shows it
	 * on the tile.
	 */
	private void checkMessageUnread(final AQuery aq) {
		String url = commonHelper.getCurrentApiServer() + activity.getString(R.string.message_total_unread_url);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("deviceid", commonHelper.getDeviceId());

		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null && json.optString("success").equals("1")) {
					String total = json.optString("total");
					if (!total.equals("0") && !total.equals("null") && !total.equals("")) {
						aq.id(R.id.textMessage).text(total).visibility(View.VISIBLE);
						aq.id(R.id.thumbnailMessage).visibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
