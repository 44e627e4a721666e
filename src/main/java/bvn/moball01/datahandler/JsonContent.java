package bvn.moball01.datahandler;

import org.json.JSONObject;

/**
 * A content entry handed from ContentFragment's listener to DirectoryDetailsActivity. That screen
 * reads the extra back as a JsonDirectory, so this is one with the same fields.
 */
public class JsonContent extends JsonDirectory {
	private static final long serialVersionUID = 1L;

	public JsonContent(JSONObject data) {
		super(data);
	}
}
