package bvn.moball01.datahandler;

import bvn.moball01.Constants;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One directory, offer or event entry parsed from server JSON. Every value is read with
 * Constants.getClearData, so no getter returns null (a missing key gives ""). The type is not in
 * the JSON: the list that shows the entry sets it.
 */
public class JsonDirectory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type = "";
	private String id;
	private String title;
	private String description;
	private String link;
	private String startdate;
	private String enddate;
	private String video;
	private String voucher_code;
	private String latitude;
	private String longitude;
	private String website;
	private String email;
	private String telephone;

	public JsonDirectory(JSONObject data) {
		id = Constants.getClearData(data, "id");
		title = Constants.getClearData(data, "title");
		description = Constants.getClearData(data, "description");
		// link is the entry's image URL
		link = Constants.getClearData(data, "link");
		startdate = Constants.getClearData(data, "startdate");
		enddate = Constants.getClearData(data, "enddate");
		// A YouTube video id. A JSON null comes through as the text "null".
		video = Constants.getClearData(data, "video");
		voucher_code = Constants.getClearData(data, "voucher_code");
		latitude = Constants.getClearData(data, "latitude");
		longitude = Constants.getClearData(data, "longitude");
		website = Constants.getClearData(data, "website");
		email = Constants.getClearData(data, "email");
		telephone = Constants.getClearData(data, "telephone");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getVideo() {
		return video;
	}

	public String getVoucher_code() {
		return voucher_code;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getWebsite() {
		return website;
	}

	public String getEmail() {
		return email;
	}

	public String getTelephone() {
		return telephone;
	}
}
