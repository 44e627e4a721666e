// The stub server's endpoints for photos and videos: popular, details, likes, comments, and the Flickr and
// YouTube stand-ins. data/content/photos.json and videos.json are the outside side: a Flickr user's photos and
// a YouTube channel's videos, which the stand-ins serve. data/content/content.json is the server's own side:
// the items liked or commented on in the app, with their likes (device ids) and comments. Likes and comments
// sent here are kept per item (in memory); an item the server has no record of yet is recorded from the
// title, url and thumbnail the request carries. Images are served from data/content/images.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentApi {
	private final StubServer server;
	/** The server's records, contentid -> type, ownerid, title, description, url, thumbnail, createdon, uploaduser, uploadon, likes, comments */
	private final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
	/** The outside services' photos and videos, with url and thumbnail */
	private final List<JSONObject> channel = new ArrayList<JSONObject>();

	ContentApi(StubServer server) throws Exception {
		this.server = server;
		JSONArray list = new JSONArray(server.text("content/content.json"));
		for (int i = 0; i < list.length(); i++) records.put(list.getJSONObject(i).getString("contentid"), list.getJSONObject(i));
		for (String type : new String[] { "photos", "videos" }) {
			list = new JSONArray(server.text("content/" + type + ".json"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				String image = server.base + "/content/images/" + item.getString("image");
				item.put("type", type);
				item.put("url", type.equals("photos") ? image + ".png" : "http://www.youtube.com/watch?v=" + item.getString("contentid"));
				item.put("thumbnail", image + (type.equals("photos") ? "_t.png" : ".png"));
				channel.add(item);
			}
		}
	}

	static void register(final StubServer server) throws Exception {
		final ContentApi api = new ContentApi(server);
		server.on(server.path("getpopular_url"), r -> StubServer.json(r, api.popular(r)));
		server.on(server.path("getdetails_url"), r -> StubServer.json(r, api.details(r)));
		server.on(server.path("likecontent_url"), r -> StubServer.json(r, api.like(r)));
		server.on(server.path("commentcontent_url"), r -> StubServer.json(r, api.comment(r)));
		server.on("/services/rest/", r -> StubServer.send(r.exchange, 200, "text/xml; charset=utf-8", api.flickr(r).getBytes(StandardCharsets.UTF_8)));
		server.on("/youtube/v3/search", api::youtube);
		server.files("/content/images/", "content/images");
	}

	/** The items of this type and owner, newest first, or most liked first (newest first among equals). */
	private static List<JSONObject> of(Iterable<JSONObject> items, String type, String ownerid, boolean byLikes) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : items)
			if (item.optString("type").equals(type) && item.optString("ownerid").equals(ownerid)) list.add(item);
		list.sort((a, b) -> b.optString("createdon").compareTo(a.optString("createdon")));
		if (byLikes) list.sort((a, b) -> b.optJSONArray("likes").length() - a.optJSONArray("likes").length());
		return list;
	}

	private static boolean has(JSONArray list, String value) {
		for (int i = 0; i < list.length(); i++) if (list.optString(i).equals(value)) return true;
		return false;
	}

	synchronized JSONObject popular(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "type", "ownerid");
		if (lacking != null) return lacking;
		int page = Math.max(1, StubServer.number(r.get("page"), 1)), perpage = Math.max(1, StubServer.number(r.get("perpage"), 20));
		List<JSONObject> list = of(records.values(), r.get("type"), r.get("ownerid"), true);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * perpage; i < Math.min(list.size(), page * perpage); i++) {
			JSONObject item = list.get(i);
			JSONObject out = new JSONObject();
			for (String key : new String[] { "contentid", "title", "description", "url", "thumbnail", "createdon" }) out.put(key, item.optString(key));
			data.put(out.put("totallikes", item.getJSONArray("likes").length()).put("totalcomments", item.getJSONArray("comments").length()));
		}
		return new JSONObject().put("success", 1).put("data", data);
	}

	synchronized JSONObject details(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "contentid");
		if (lacking != null) return lacking;
		JSONObject item = records.get(r.get("contentid"));
		JSONArray likes = item == null ? new JSONArray() : item.getJSONArray("likes");
		JSONArray comments = new JSONArray();
		for (int i = item == null ? -1 : item.getJSONArray("comments").length() - 1; i >= 0; i--) comments.put(item.getJSONArray("comments").get(i));
		return new JSONObject().put("success", 1).put("isliked", has(likes, r.get("deviceid")) ? 1 : 0)
				.put("totallikes", likes.length()).put("totalcomments", comments.length()).put("ownerregisterid", "")
				.put("uploaduser", item == null ? "" : item.optString("uploaduser")).put("uploadon", item == null ? "" : item.optString("uploadon"))
				.put("comments", comments);
	}

	/** The record a like or comment is for; one not recorded yet is made from what the request carries. */
	private JSONObject record(StubServer.Request r) throws Exception {
		JSONObject item = records.get(r.get("contentid"));
		if (item == null && !r.get("type").isEmpty() && !r.get("contentTitle").isEmpty()) {
			item = new JSONObject().put("contentid", r.get("contentid")).put("type", r.get("type")).put("ownerid", r.get("ownerid"))
					.put("title", r.get("contentTitle")).put("description", r.get("contentDescription")).put("url", r.get("contentUrl"))
					.put("thumbnail", r.get("contentThumbnail")).put("createdon", StubServer.now()).put("likes", new JSONArray()).put("comments", new JSONArray());
			records.put(r.get("contentid"), item);
		}
		return item;
	}

	synchronized JSONObject like(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "contentid", "deviceid");
		if (lacking != null) return lacking.put("isliked", 0);
		JSONObject item = record(r);
		if (item == null) return StubServer.failure("Unknown content " + r.get("contentid")).put("isliked", 0);
		JSONArray likes = item.getJSONArray("likes");
		if (has(likes, r.get("deviceid"))) return StubServer.failure("Already liked").put("isliked", 1);
		likes.put(r.get("deviceid"));
		return new JSONObject().put("success", 1).put("isliked", 1).put("totallikes", likes.length());
	}

	synchronized JSONObject comment(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "contentid");
		if (lacking != null) return lacking;
		if (r.get("commentText").trim().isEmpty()) return StubServer.failure("The comment is empty");
		JSONObject item = record(r);
		if (item == null) return StubServer.failure("Unknown content " + r.get("contentid"));
		JSONArray comments = item.getJSONArray("comments");
		comments.put(new JSONObject().put("name", "Guest").put("comment", r.get("commentText").trim()).put("createdon", StubServer.now()).put("registerid", ""));
		return new JSONObject().put("success", 1).put("totalcomments", comments.length());
	}

	/** True when an app's config holds this value under this key (an API key the outside service knows). */
	private boolean knownKey(String key, String value) throws Exception {
		for (JSONObject app : server.apps())
			if (value.length() > 0 && value.equals(app.getJSONObject("config").optString(key))) return true;
		return false;
	}

	/** flickr.photos.search in the feed-rss_200 format: user_id, sort date-posted-desc|asc, page, per_page. */
	synchronized String flickr(StubServer.Request r) throws Exception {
		// Only api_key is checked here. The method, format and every other Flickr parameter are
		// ignored, so any request under /services/rest/ is answered as a photo search feed,
		// whereas Flickr's REST endpoint acts on the method it names.
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n";
		if (!knownKey("AppFlickrAPIKey", r.get("api_key")))
			return head + "<rsp stat=\"fail\"><err code=\"100\" msg=\"Invalid API Key (Key has invalid format)\" /></rsp>";
		int page = Math.max(1, StubServer.number(r.get("page"), 1)), perPage = Math.min(500, Math.max(1, StubServer.number(r.get("per_page"), 100)));
		List<JSONObject> list = of(channel, "photos", r.get("user_id"), false);
		// Only date-posted-asc changes the order. Flickr's other sorts, such as relevance,
		// interestingness and the date-taken ones, all fall back to newest posted first here.
		if (r.get("sort").equals("date-posted-asc")) Collections.reverse(list);
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), rfc = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder out = new StringBuilder(head).append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n")
				.append("<title>Photos from ").append(StubServer.xml(r.get("user_id"))).append("</title>\n");
		for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
			JSONObject p = list.get(i);
			String link = "https://www.flickr.com/photos/" + p.getString("ownerid") + "/" + p.getString("contentid") + "/";
			out.append("<item>\n<title>").append(StubServer.xml(p.getString("title"))).append("</title>\n<link>").append(StubServer.xml(link)).append("</link>\n")
					.append("<description>").append(StubServer.xml(p.getString("description"))).append("</description>\n")
					.append("<pubDate>").append(rfc.format(in.parse(p.getString("createdon")))).append("</pubDate>\n")
					.append("<media:thumbnail url=\"").append(StubServer.xml(p.getString("thumbnail"))).append("\" height=\"75\" width=\"75\" />\n")
					.append("<media:thumbnail url=\"").append(StubServer.xml(p.getString("thumbnail"))).append("\" height=\"75\" width=\"100\" />\n")
					.append("<media:thumbnail url=\"").append(StubServer.xml(p.getString("url"))).append("\" height=\"240\" width=\"320\" />\n</item>\n");
		}
		return out.append("</channel>\n</rss>\n").toString();
	}

	/** YouTube Data v3 search: channelId, key, pageToken (the offset it names), maxResults (default 5). */
	synchronized void youtube(StubServer.Request r) throws Exception {
		if (!knownKey("GoogleApiKeyForBrowser", r.get("key"))) {
			JSONObject error = new JSONObject().put("code", 400).put("message", "API key not valid. Please pass a valid API key.");
			StubServer.send(r.exchange, 400, "application/json; charset=UTF-8", new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		// maxResults is not held to YouTube's range of 0 to 50, and pageToken is read as a plain
		// item offset, where YouTube issues opaque tokens. The part, order and type parameters are
		// ignored, and results come newest first rather than in YouTube's default relevance order.
		int max = StubServer.number(r.get("maxResults"), 5), start = StubServer.number(r.get("pageToken"));
		List<JSONObject> list = of(channel, "videos", r.get("channelId"), false);
		JSONArray found = new JSONArray();
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		for (int i = start; i < Math.min(list.size(), start + max); i++) {
			JSONObject v = list.get(i);
			// Only the high thumbnail is given, where YouTube also gives default and medium sizes.
			JSONObject thumbnails = new JSONObject().put("high", new JSONObject().put("url", v.getString("thumbnail")));
			JSONObject snippet = new JSONObject().put("publishedAt", iso.format(in.parse(v.getString("createdon"))))
					.put("title", v.getString("title")).put("description", v.getString("description")).put("thumbnails", thumbnails);
			found.put(new JSONObject().put("id", new JSONObject().put("videoId", v.getString("contentid"))).put("snippet", snippet));
		}
		// The reply carries only items and nextPageToken, without the kind, etag, pageInfo and
		// prevPageToken of YouTube's search response, and each item's id lacks its kind.
		JSONObject reply = new JSONObject().put("items", found);
		if (start + max < list.size()) reply.put("nextPageToken", String.valueOf(start + max));
		StubServer.json(r, reply);
	}
}
