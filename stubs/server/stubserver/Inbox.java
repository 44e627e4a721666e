// The stub server's inbox: the messages of each editor and device, with their read marks. Filled by the
// queued and beacon messages the app sends, and by each editor's file data/inbox/<editor>.json, whose
// messages every device of that editor gets when it first asks. Dates are UTC, as the app reads them.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox {
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final Map<String, JSONArray> seeds = new HashMap<String, JSONArray>();
	private final Set<String> seeded = new HashSet<String>();

	/** Files a message for this editor and device and gives it the next id. */
	public synchronized JSONObject add(String editor, String deviceid, String title, String message, String url) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return add(editor, deviceid, title, message, url, utc.format(new Date()));
	}

	private JSONObject add(String editor, String deviceid, String title, String message, String url, String date) {
		JSONObject m = new JSONObject();
		try {
			m.put("id", String.valueOf(messages.size() + 1));
			m.put("editor", editor);
			m.put("deviceid", deviceid);
			m.put("title", title);
			m.put("message", message);
			m.put("url", url);
			m.put("date", date);
			m.put("read", false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		messages.add(m);
		return m;
	}

	/** The messages ({title, content, send_date, remote_page}) every device of this editor gets. */
	public synchronized void seed(String editor, JSONArray list) {
		seeds.put(editor, list);
	}

	/** The messages of this editor and device, newest first. */
	public synchronized List<JSONObject> of(String editor, String deviceid) throws JSONException {
		JSONArray seed = seeds.get(editor);
		if (seed != null && seeded.add(editor + "/" + deviceid))
			for (int i = 0; i < seed.length(); i++) {
				JSONObject s = seed.getJSONObject(i);
				add(editor, deviceid, s.getString("title"), s.getString("content"), s.optString("remote_page"), s.getString("send_date"));
			}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (m.optString("editor").equals(editor) && m.optString("deviceid").equals(deviceid)) list.add(0, m);
		list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return list;
	}

	/** Marks that device's message read; false when it has no such message. */
	public synchronized boolean read(String editor, String deviceid, String id) throws JSONException {
		for (JSONObject m : of(editor, deviceid))
			if (m.optString("id").equals(id)) {
				m.put("read", true);
				return true;
			}
		return false;
	}
}
