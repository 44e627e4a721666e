package bvn.moball01.datahandler;

/**
 * One sponsor banner: its image, the page it opens and how long it stays in the bar.
 */
public class JsonSponsor {
	private String path;           // banner image URL
	private String url;            // page opened when the banner is tapped
	private String create_date;
	private String rotation_time;  // seconds the banner is shown

	public JsonSponsor() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getRotation_time() {
		return rotation_time;
	}

	public void setRotation_time(String rotation_time) {
		this.rotation_time = rotation_time;
	}
}
