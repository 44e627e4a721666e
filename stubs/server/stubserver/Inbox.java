// The stub server's inbox: the messages of each editor and device, newest last, with their read and
// archived marks. Filled by the queued and beacon messages the app sends, and by data/inbox.json.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Inbox {
	private final List<JSONObject> messages = new ArrayList<JSONObject>();

	/** Files a message for this editor and device and gives it the next id. */
	public synchronized JSONObject add(String editor, String deviceid, String title, String message, String url) {
		JSONObject m = new JSONObject();
		try {
			m.put("id", String.valueOf(messages.size() + 1));
			m.put("editor", editor);
			m.put("deviceid", deviceid);
			m.put("title", title);
			m.put("message", message);
			m.put("url", url);
			m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.put("read", false);
			m.put("archived", false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		messages.add(m);
		return m;
	}

	/** The messages of this editor and device, oldest first. */
	public synchronized List<JSONObject> of(String editor, String deviceid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (m.optString("editor").equals(editor) && m.optString("deviceid").equals(deviceid)) list.add(m);
		return list;
	}
}
