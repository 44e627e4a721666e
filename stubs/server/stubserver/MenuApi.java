// The stub server's endpoints for sponsors, unread count, donation and the web pages the menus link to.
// Sponsors: data/menu/sponsors/<editor>.json; donation pages: data/menu/donations.json (editor -> page);
// pages and banner images: data/menu/pages/<name>.html|.png, served at /page/<name> ({server} replaced).
package stubserver;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuApi {
	static void register(final StubServer server) {
		server.on(server.path("sponsor_url"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				String editor = r.get("username");
				if (!known(server, editor)) {
					fail(r, editor.isEmpty() ? "username is required" : "Unknown app " + editor);
					return;
				}
				File f = server.file("menu/sponsors/" + editor + ".json");
				JSONArray banners = f.isFile() ? new JSONObject(server.text("menu/sponsors/" + editor + ".json")).getJSONArray("banners")
						: new JSONArray();
				StubServer.json(r, new JSONObject().put("success", 1).put("data", new JSONObject().put("banners", banners)));
			}
		});
		server.on(server.path("message_total_unread_url"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				if (r.get("editor").isEmpty() || r.get("deviceid").isEmpty()) {
					fail(r, "editor and deviceid are required");
					return;
				}
				int total = 0;
				for (JSONObject m : server.inbox.of(r.get("editor"), r.get("deviceid")))
					if (!m.optBoolean("read")) total++;
				StubServer.json(r, new JSONObject().put("success", 1).put("total", total));
			}
		});
		server.on(server.path("donation_url"), new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				String page = new JSONObject(server.text("menu/donations.json")).optString(r.get("editor"));
				if (page.isEmpty() || r.get("appcode").isEmpty()) {
					fail(r, page.isEmpty() ? "No donations for app " + r.get("editor") : "appcode is required");
					return;
				}
				String url = server.base + "/page/" + page + "?editor=" + enc(r.get("editor")) + "&appcode=" + enc(r.get("appcode"));
				StubServer.json(r, new JSONObject().put("success", 1).put("url", url));
			}
		});
		StubServer.Handler page = new StubServer.Handler() {
			public void handle(StubServer.Request r) throws Exception {
				String path = r.exchange.getRequestURI().getPath();
				String name = path.substring(path.lastIndexOf('/') + 1);
				boolean image = name.endsWith(".png");
				File f = server.file("menu/pages/" + (image ? name : name + ".html"));
				if (!name.matches("[A-Za-z0-9_-]+(\\.png)?") || !f.isFile())
					StubServer.send(r.exchange, 404, "text/html", ("<h1>No page " + name + "</h1>").getBytes(StandardCharsets.UTF_8));
				else if (image)
					StubServer.send(r.exchange, 200, "image/png", Files.readAllBytes(f.toPath()));
				else
					StubServer.send(r.exchange, 200, "text/html; charset=utf-8", server.text("menu/pages/" + name + ".html").getBytes(StandardCharsets.UTF_8));
			}
		};
		server.on("/page/", page);
		// the "Powered by" link (string power_by_url)
		server.on("/poweredby", page);
	}

	/** An app this server has a config for. */
	private static boolean known(StubServer server, String editor) {
		return editor.matches("[A-Za-z0-9_-]+") && server.file("apps/" + editor + ".json").isFile();
	}

	private static void fail(StubServer.Request r, String message) throws Exception {
		StubServer.json(r, new JSONObject().put("success", 0).put("message", message));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
