// The stub server's first-run endpoints: loading background, version check, resource zip, preview code
// and the offline message queue. Each app is a file data/apps/<editor>.json holding its preview "code",
// its loading "background" and the "config" that the app stores.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstRunApi {
	private final StubServer server;

	FirstRunApi(StubServer server) {
		this.server = server;
	}

	static void register(final StubServer server) {
		final FirstRunApi api = new FirstRunApi(server);
		server.on(server.path("api_check_background"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				JSONObject app = api.app(r.get("editor"));
				if (app == null) StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
				else api.zip(r, set(app.getString("background")));
			}
		});
		server.on(server.path("api_check_version"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				JSONObject app = api.app(r.get("editor"));
				if (app == null) {
					StubServer.json(r, new JSONObject().put("success", 0).put("message", "Unknown app " + r.get("editor")));
					return;
				}
				boolean older = number(r.get("config_version")) < number(api.config(app).optString("ConfigVersion"));
				api.reply(r, app, older ? "updated" : "current");
			}
		});
		server.on(server.path("api_preview_app"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				JSONObject app = api.appByCode(r.get("code"));
				if (app == null) StubServer.json(r, new JSONObject().put("success", 0).put("message", "Unknown preview code"));
				else api.reply(r, app, "updated");
			}
		});
		server.on(server.path("api_get_resource"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				JSONObject app = r.get("code").length() > 0 ? api.appByCode(r.get("code")) : api.app(r.get("editor"));
				if (app == null) StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
				else api.zip(r, images(api.config(app)));
			}
		});
		server.on("/images/", new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				File f = server.file("images/" + new File(r.exchange.getRequestURI().getPath()).getName());
				if (f.isFile()) StubServer.send(r.exchange, 200, "image/png", Files.readAllBytes(f.toPath()));
				else StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.on(server.path("send_queue_message"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				JSONArray queues = new JSONArray(r.get("queues").isEmpty() ? "[]" : r.get("queues"));
				for (int i = 0; i < queues.length(); i++) {
					JSONObject q = queues.getJSONObject(i);
					server.inbox.add(r.get("editor"), r.get("deviceid"), q.optString("TITLE"), q.optString("MESSAGE"), q.optString("URL"));
				}
				StubServer.json(r, new JSONObject().put("success", 1).put("saved", queues.length()));
			}
		});
	}

	/** The app of this editor, or null. */
	JSONObject app(String editor) throws Exception {
		File f = server.file("apps/" + editor + ".json");
		return editor.matches("[A-Za-z0-9_-]+") && f.isFile() ? new JSONObject(server.text("apps/" + editor + ".json")) : null;
	}

	JSONObject appByCode(String code) throws Exception {
		for (File f : server.file("apps").listFiles()) {
			JSONObject app = app(f.getName().replace(".json", ""));
			if (app.optString("code").equalsIgnoreCase(code.trim()) && code.trim().length() > 0) return app;
		}
		return null;
	}

	/** The config handed to the app, which points it back at this server. */
	JSONObject config(JSONObject app) throws Exception {
		return app.getJSONObject("config").put("CurrentApiServer", server.base);
	}

	void reply(StubServer.Request r, JSONObject app, String status) throws Exception {
		JSONObject config = new JSONObject().put("config", config(app));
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

	void zip(StubServer.Request r, Set<String> names) throws IOException {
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

	static Set<String> set(String name) {
		Set<String> names = new LinkedHashSet<String>();
		names.add(name);
		return names;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
