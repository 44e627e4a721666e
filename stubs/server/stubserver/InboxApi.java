// The stub server's endpoints for the message inbox: the list (newest first, paged), the read mark and
// the unread total, per editor and device, from server.inbox. Each data/inbox/<editor>.json holds the
// messages that editor sends every device: [{title, content, send_date (UTC), remote_page}].
package stubserver;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxApi {
	static void register(final StubServer server) throws Exception {
		for (File f : server.file("inbox").listFiles())
			server.inbox.seed(f.getName().replace(".json", ""), new JSONArray(server.text("inbox/" + f.getName())));
		server.on(server.path("message_url"), r -> {
			if (StubServer.missing(r, "username", "deviceid")) return;
			List<JSONObject> all = server.inbox.of(r.get("username"), r.get("deviceid"));
			int size = StubServer.number(r.get("size")) > 0 ? StubServer.number(r.get("size")) : all.size();
			int from = Math.max(0, StubServer.number(r.get("page")) - 1) * size;
			JSONArray data = new JSONArray();
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				JSONObject m = all.get(i);
				data.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
						.put("content", m.getString("message")).put("send_date", m.getString("date"))
						.put("remote_page", m.getString("url")).put("is_read", m.getBoolean("read") ? "1" : "0"));
			}
			StubServer.json(r, new JSONObject().put("success", 1).put("data", data));
		});
		server.on(server.path("message_send_unread_url"), r -> {
			if (StubServer.missing(r, "editor", "deviceid", "messageid")) return;
			if (server.inbox.read(r.get("editor"), r.get("deviceid"), r.get("messageid"))) StubServer.json(r, new JSONObject().put("success", 1));
			else StubServer.fail(r, "No message " + r.get("messageid"));
		});
		server.on(server.path("message_total_unread_url"), r -> {
			if (StubServer.missing(r, "editor", "deviceid")) return;
			int total = 0;
			for (JSONObject m : server.inbox.of(r.get("editor"), r.get("deviceid")))
				if (!m.optBoolean("read")) total++;
			StubServer.json(r, new JSONObject().put("success", 1).put("total", total));
		});
	}
}
