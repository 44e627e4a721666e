// The stub server's endpoints for the directory and events lists (the path the menu links carry) and
// event registration. Each data/directory/<type>.json holds the "entry" list of that type and the
// "sort_value" options it offers: 1 newest first, 2 title A-Z, 3 title Z-A, 4 soonest start, 5 nearest
// to lat/lng. Entry images are served from data/directory/images. Registrations are kept per editor,
// entry and device while the server runs.
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryApi {
	static void register(final StubServer server) {
		final Map<String, JSONObject> registrations = new HashMap<String, JSONObject>();
		server.on("/api/directory/entries", r -> {
			if (StubServer.missing(r, "type", "start", "rows", "sort")) return;
			JSONObject list = list(server, r.get("type"));
			int sort = StubServer.number(r.get("sort")), start = StubServer.number(r.get("start")), rows = StubServer.number(r.get("rows"));
			String problem = list == null ? "Unknown type " + r.get("type")
					: !list.getJSONObject("sort_value").has(r.get("sort")) ? "Unknown sort " + r.get("sort")
					: start < 1 || rows < 1 ? "start and rows count from 1"
					: sort == 5 && (r.get("lat").isEmpty() || r.get("lng").isEmpty()) ? "Nearest needs lat and lng" : null;
			if (problem != null) {
				StubServer.fail(r, problem);
				return;
			}
			List<JSONObject> entries = new ArrayList<JSONObject>();
			for (int i = 0; i < list.getJSONArray("entry").length(); i++) entries.add(list.getJSONArray("entry").getJSONObject(i));
			entries.sort(order(sort, degrees(r.get("lat")), degrees(r.get("lng"))));
			JSONArray page = new JSONArray();
			for (int i = (start - 1) * rows; i < Math.min(entries.size(), start * rows); i++) page.put(entries.get(i));
			JSONObject data = new JSONObject().put("entry", page).put("sort_value", list.getJSONObject("sort_value"));
			StubServer.json(r, new JSONObject().put("success", 1).put("total", entries.size()).put("data", data));
		});
		server.files("/api/directory/images/", "directory/images");
		server.on(server.path("get_registered_event"), r -> {
			if (StubServer.missing(r, "deviceid", "entryid")) return;
			JSONObject known;
			synchronized (registrations) {
				known = registrations.get(r.get("editor") + "|" + r.get("entryid") + "|" + r.get("deviceid"));
			}
			if (known == null) StubServer.fail(r, "Not registered");
			else StubServer.json(r, new JSONObject(known.toString()).put("success", 1));
		});
		server.on(server.path("registerevent_url"), r -> {
			if (StubServer.missing(r, "deviceid", "entryid", "name", "number", "phone")) return;
			if (entry(server, r.get("entryid")) == null) {
				StubServer.fail(r, "No entry " + r.get("entryid"));
				return;
			}
			String key = r.get("editor") + "|" + r.get("entryid") + "|" + r.get("deviceid");
			synchronized (registrations) {
				if (registrations.containsKey(key)) {
					StubServer.json(r, new JSONObject().put("success", 2).put("message", "Already registered"));
					return;
				}
				registrations.put(key, new JSONObject().put("name", r.get("name")).put("number", r.get("number")).put("phone", r.get("phone")));
			}
			StubServer.json(r, new JSONObject().put("success", 1));
		});
	}

	/** The list of this type, or null. */
	static JSONObject list(StubServer server, String type) throws Exception {
		return type.matches("[a-z]+") && server.file("directory/" + type + ".json").isFile()
				? new JSONObject(server.text("directory/" + type + ".json")) : null;
	}

	/** The entry of this id in any list, or null. */
	static JSONObject entry(StubServer server, String id) throws Exception {
		for (File f : server.file("directory").listFiles()) {
			JSONObject list = f.getName().endsWith(".json") ? list(server, f.getName().replace(".json", "")) : null;
			for (int i = 0; list != null && i < list.getJSONArray("entry").length(); i++)
				if (list.getJSONArray("entry").getJSONObject(i).optString("id").equals(id)) return list.getJSONArray("entry").getJSONObject(i);
		}
		return null;
	}

	static Comparator<JSONObject> order(int sort, final double lat, final double lng) {
		Comparator<JSONObject> title = Comparator.comparing(e -> e.optString("title").toLowerCase());
		switch (sort) {
		case 2: return title;
		case 3: return title.reversed();
		case 4: return Comparator.comparing((JSONObject e) -> e.optString("startdate").isEmpty() ? "~" : e.optString("startdate")).thenComparing(title);
		case 5: return Comparator.comparingDouble(e -> distance(e, lat, lng));
		default: return Comparator.comparingInt((JSONObject e) -> StubServer.number(e.optString("id"))).reversed();
		}
	}

	/** Kilometres from lat/lng to the entry; entries without a position come last. */
	static double distance(JSONObject e, double lat, double lng) {
		if (e.optString("latitude").isEmpty() || e.optString("longitude").isEmpty()) return Double.MAX_VALUE;
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(degrees(e.optString("latitude")));
		double dp = p2 - p1, dl = Math.toRadians(degrees(e.optString("longitude")) - lng);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A latitude or longitude; 0 when it is none. */
	static double degrees(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
