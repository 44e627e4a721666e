package bvn.moball01.helper;

import android.content.Context;
import android.widget.ImageView;

import bvn.moball01.Constants;

import org.json.JSONObject;

/**
 * An image tile that keeps the content item it shows, so a click can pass the item on.
 */
public class CustomImageView extends ImageView {
	private String type;
	private String title;
	private String description;
	private String url;
	private String thumbnail;
	private String createdon;
	private String contentid;

	public CustomImageView(Context context, JSONObject item) {
		super(context);
		title = Constants.getClearData(item, "title");
		description = Constants.getClearData(item, "description");
		url = Constants.getClearData(item, "url");
		thumbnail = Constants.getClearData(item, "thumbnail");
		createdon = Constants.getClearData(item, "createdon");
		// Server items carry "contentid"; the latest strip's Flickr and YouTube items carry it as "id".
		contentid = Constants.getClearData(item, item.has("contentid") ? "contentid" : "id");
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getCreatedon() {
		return createdon;
	}

	public String getContentid() {
		return contentid;
	}
}
