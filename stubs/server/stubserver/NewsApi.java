// The stub server's endpoints for the RSS news feeds: /api/news/rss?feed=<name> builds an RSS 2.0 feed,
// newest item first, from data/news/<name>.json ({title, description, items: [{id, date "yyyy-MM-dd HH:mm",
// title, description, content (optional, sent as content:encoded), thumbnail (optional image file, sent as
// media:thumbnail)}]}). Images are served from data/news/images.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class NewsApi {
	static void register(final StubServer server) {
		server.on("/api/news/rss", r -> {
			if (StubServer.missing(r, "feed")) return;
			String name = r.get("feed");
			if (!name.matches("[a-z]+") || !server.file("news/" + name + ".json").isFile()) {
				StubServer.fail(r, "Unknown feed " + name);
				return;
			}
			JSONObject feed = new JSONObject(server.text("news/" + name + ".json"));
			String link = server.base + "/api/news/rss?feed=" + name;
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; i < feed.getJSONArray("items").length(); i++) items.add(feed.getJSONArray("items").getJSONObject(i));
			items.sort(Comparator.comparing((JSONObject item) -> item.optString("date")).reversed());
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US), out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			out.setTimeZone(TimeZone.getTimeZone("UTC"));
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
					+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
			rss.append("<title>").append(StubServer.xml(feed.getString("title"))).append("</title>\n<link>").append(StubServer.xml(link))
					.append("</link>\n<description>").append(StubServer.xml(feed.getString("description"))).append("</description>\n");
			for (JSONObject item : items) {
				rss.append("<item>\n<title>").append(StubServer.xml(item.getString("title"))).append("</title>\n")
						.append("<link>").append(StubServer.xml(link + "#" + item.getString("id"))).append("</link>\n")
						.append("<guid isPermaLink=\"false\">").append(name).append('-').append(item.getString("id")).append("</guid>\n")
						.append("<pubDate>").append(out.format(in.parse(item.getString("date")))).append("</pubDate>\n")
						.append("<description><![CDATA[").append(item.getString("description")).append("]]></description>\n");
				if (item.has("content")) rss.append("<content:encoded><![CDATA[").append(item.getString("content")).append("]]></content:encoded>\n");
				if (item.has("thumbnail"))
					rss.append("<media:thumbnail url=\"").append(StubServer.xml(server.base + "/api/news/images/" + item.getString("thumbnail") + "?w=150")).append("\"/>\n");
				rss.append("</item>\n");
			}
			rss.append("</channel>\n</rss>\n");
			StubServer.send(r.exchange, 200, "application/rss+xml; charset=utf-8", rss.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.files("/api/news/images/", "news/images");
	}
}
