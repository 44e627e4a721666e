// The stub server's endpoints for sponsors, donation and the web pages the menus link to.
// Sponsors: data/menu/sponsors/<editor>.json; donation pages: data/menu/donations.json (editor -> page);
// pages and banner images: data/menu/pages/<name>.html|.png, served at /page/<name> ({server} replaced).
package stubserver;

import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuApi {
	static void register(final StubServer server) {
		server.on(server.path("sponsor_url"), r -> {
			String editor = r.get("username");
			if (StubServer.missing(r, "username")) return;
			if (server.app(editor) == null) {
				StubServer.fail(r, "Unknown app " + editor);
				return;
			}
			String file = "menu/sponsors/" + editor + ".json";
			JSONArray banners = server.file(file).isFile() ? new JSONObject(server.text(file)).getJSONArray("banners") : new JSONArray();
			StubServer.json(r, new JSONObject().put("success", 1).put("data", new JSONObject().put("banners", banners)));
		});
		server.on(server.path("donation_url"), r -> {
			String page = new JSONObject(server.text("menu/donations.json")).optString(r.get("editor"));
			if (page.isEmpty()) {
				StubServer.fail(r, "No donations for app " + r.get("editor"));
				return;
			}
			if (StubServer.missing(r, "appcode")) return;
			String url = server.base + "/page/" + page + "?editor=" + enc(r.get("editor")) + "&appcode=" + enc(r.get("appcode"));
			StubServer.json(r, new JSONObject().put("success", 1).put("url", url));
		});
		server.files("/page/", "menu/pages");
		server.files(URI.create(server.path("power_by_url")).getPath(), "menu/pages");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
