// The stub server's first-run endpoints: loading background, version check, resource zip, preview code
// and the offline message queue. Each app is a file data/apps/<editor>.json holding its preview "code",
// its loading "background" and the "config" that the app stores.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstRunApi {
	static void register(final StubServer server) {
		server.on(server.path("api_check_background"), r -> {
			JSONObject app = server.app(r.get("editor"));
			if (app == null) StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
			else zip(server, r, Collections.singleton(app.getString("background")));
		});
		server.on(server.path("api_check_version"), r -> {
			JSONObject app = server.app(r.get("editor"));
			if (app == null) {
				StubServer.fail(r, "Unknown app " + r.get("editor"));
				return;
			}
			boolean older = StubServer.number(r.get("config_version")) < StubServer.number(config(server, app).optString("ConfigVersion"));
			reply(server, r, app, older ? "updated" : "current");
		});
		server.on(server.path("api_preview_app"), r -> {
			JSONObject app = appByCode(server, r.get("code"));
			if (app == null) StubServer.fail(r, "Unknown preview code");
			else reply(server, r, app, "updated");
		});
		server.on(server.path("api_get_resource"), r -> {
			JSONObject app = r.get("code").length() > 0 ? appByCode(server, r.get("code")) : server.app(r.get("editor"));
			if (app == null) StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
			else zip(server, r, images(config(server, app)));
		});
		server.files("/images/", "images");
		server.on(server.path("send_queue_message"), r -> {
			JSONArray queues = new JSONArray(r.get("queues").isEmpty() ? "[]" : r.get("queues"));
			for (int i = 0; i < queues.length(); i++) {
				JSONObject q = queues.getJSONObject(i);
				server.inbox.add(r.get("editor"), r.get("deviceid"), q.optString("TITLE"), q.optString("MESSAGE"), q.optString("URL"));
			}
			StubServer.json(r, new JSONObject().put("success", 1));
		});
	}

	static JSONObject appByCode(StubServer server, String code) throws Exception {
		for (JSONObject app : server.apps())
			if (app.optString("code").equalsIgnoreCase(code.trim()) && code.trim().length() > 0) return app;
		return null;
	}

	/** The config handed to the app, which points it back at this server. */
	static JSONObject config(StubServer server, JSONObject app) throws Exception {
		return app.getJSONObject("config").put("CurrentApiServer", server.base);
	}

	static void reply(StubServer server, StubServer.Request r, JSONObject app, String status) throws Exception {
		JSONObject config = new JSONObject().put("config", config(server, app));
		StubServer.json(r, new JSONObject().put("success", "1").put("status", status).put("config", config));
	}

	/** Every image the config names: its icons and the icons of its menus and their children. */
	static Set<String> images(JSONObject config) {
		Set<String> names = new LinkedHashSet<String>();
		JSONArray icons = config.optJSONArray("icons");
		for (int i = 0; icons != null && i < icons.length(); i++) names.add(icons.optJSONObject(i).optString("icon"));
		menuIcons(config.optJSONArray("menus"), names);
		return names;
	}

	private static void menuIcons(JSONArray menus, Set<String> names) {
		for (int i = 0; menus != null && i < menus.length(); i++) {
			JSONObject menu = menus.optJSONObject(i);
			if (menu.optString("icon").length() > 0) names.add(menu.optString("icon"));
			menuIcons(menu.optJSONArray("children"), names);
		}
	}

	static void zip(StubServer server, StubServer.Request r, Set<String> names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(server.file("images/" + name).toPath()));
				zip.closeEntry();
			}
		}
		StubServer.send(r.exchange, 200, "application/zip", bytes.toByteArray());
	}
}
