// The stub server's endpoints for iBeacon messages: the message of a beacon's zone, from the ibeacons of
// the editor's app config (data/apps/<editor>.json), held back while the zone's last sending is within
// the beacon's cooldown; and the beacon messages the app shows, filed in that device's inbox.
package stubserver;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconApi {
	static void register(final StubServer server) {
		server.on("/api/moball/ibeacon", r -> {
			if (StubServer.missing(r, "uuid", "major", "minor", "username", "zone")) return;
			JSONObject app = server.app(r.get("username"));
			JSONArray beacons = app == null ? null : app.getJSONObject("config").optJSONArray("ibeacons");
			for (int i = 0; beacons != null && i < beacons.length(); i++) {
				JSONObject b = beacons.getJSONObject(i);
				if (!b.getString("uuid").equalsIgnoreCase(r.get("uuid")) || !b.getString("major").equals(r.get("major"))
						|| !b.getString("minor").equals(r.get("minor")))
					continue;
				String message = b.getJSONObject("zone_message").optString(r.get("zone"));
				long since = System.currentTimeMillis() / 1000 - StubServer.number(r.get("lastsent"));
				if (message.isEmpty() || !"1".equals(b.optString("is_activated")))
					StubServer.fail(r, "No message for zone " + r.get("zone"));
				else if (since < StubServer.number(b.optString("cooldown")))
					StubServer.fail(r, "Cooldown");
				else {
					JSONObject content = new JSONObject().put("title", URLDecoder.decode(b.getString("title").replace("%%", "%"), "UTF-8"))
							.put("message", message).put("remote_page", new JSONArray().put(b.optString("url")));
					StubServer.json(r, new JSONObject().put("success", 1).put("content", new JSONArray().put(content)));
				}
				return;
			}
			StubServer.fail(r, "Unknown beacon " + r.get("major") + "/" + r.get("minor"));
		});
		server.on("/api/inbox/saveibeacon", r -> {
			if (StubServer.missing(r, "editor", "deviceid", "title")) return;
			JSONObject m = server.inbox.add(r.get("editor"), r.get("deviceid"), r.get("title"), r.get("message"), r.get("remote_page"));
			StubServer.json(r, new JSONObject().put("success", 1).put("messageid", m.getString("id")));
		});
	}
}
