// The stub server's endpoints for profile, settings, avatar and uploads. Uploads (photos and videos sent by the app, and the earlier ones in data/profile/uploads.json) per
// editor, each belonging to the device that sent it and to the email given with it. Files are served back
// under /files/.
package stubserver;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi {
	private final StubServer server;
	private final List<JSONObject> uploads = new ArrayList<JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	ProfileApi(StubServer server) throws Exception {
		this.server = server;
		JSONArray seeds = new JSONArray(server.text("profile/uploads.json"));
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject upload = seeds.getJSONObject(i);
			files.put(upload.getString("file"), Files.readAllBytes(server.file("profile/" + upload.getString("file")).toPath()));
			uploads.add(upload.put("link", server.base + "/files/" + upload.getString("file")));
		}
	}

	static void register(final StubServer server) throws Exception {
		final ProfileApi api = new ProfileApi(server);
		server.on(server.path("updateprofile_url"), r -> StubServer.json(r, api.updateProfile(r)));
		server.on(server.path("updateavatar_url"), r -> StubServer.json(r, api.updateAvatar(r)));
		server.on(server.path("getprofile_url"), r -> StubServer.json(r, api.profileContent(r)));
		server.on("/api/download/gettotallikes", r -> StubServer.json(r, api.totalLikes(r)));
		server.on(server.path("upload_url"), r -> StubServer.json(r, api.upload(r)));
		server.on("/files/", r -> {
			byte[] file = api.file(r.exchange.getRequestURI().getPath().substring("/files/".length()));
			if (file == null) StubServer.send(r.exchange, 404, "text/plain", new byte[0]);
			else StubServer.send(r.exchange, 200, isImage(file) ? "image/png" : "video/mp4", file);
		});
	}

	synchronized JSONObject updateProfile(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "editor", "deviceid", "displayname");
		return lacking != null ? lacking : new JSONObject().put("success", 1);
	}

	synchronized JSONObject updateAvatar(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "editor", "deviceid");
		if (lacking != null) return lacking;
		byte[] photo = r.files.get("photo");
		if (photo == null || photo.length == 0 || !isImage(photo)) return StubServer.failure("Missing photo (an image file)");
		return new JSONObject().put("success", 1).put("url", keep("avatar", photo));
	}

	synchronized JSONObject upload(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "editor", "deviceid", "uploaduser", "email", "title");
		if (lacking != null) return lacking;
		byte[] file = r.files.get("files");
		if (file == null || file.length == 0) return StubServer.failure("Missing files (the photo or video)");
		JSONObject upload = new JSONObject().put("contentid", "u" + (uploads.size() + 1)).put("editor", r.get("editor"))
				.put("deviceid", r.get("deviceid")).put("email", r.get("email")).put("uploaduser", r.get("uploaduser"))
				.put("title", r.get("title")).put("description", r.get("description")).put("type", isImage(file) ? "photos" : "videos")
				.put("likes", 0).put("createdon", StubServer.now());
		upload.put("link", keep(upload.getString("contentid"), file));
		uploads.add(upload);
		return new JSONObject().put("success", 1);
	}

	/** One page of the user's own photos or videos (action getUserPhotos / getUserVideos). */
	synchronized JSONObject profileContent(StubServer.Request r) throws Exception {
		String type = r.get("action").equals("getUserPhotos") ? "photos" : r.get("action").equals("getUserVideos") ? "videos" : null;
		JSONObject lacking = StubServer.lacking(r, "editor", "deviceid");
		if (lacking != null) return lacking;
		if (type == null) return StubServer.failure("Unknown action " + r.get("action"));
		int page = Math.max(1, StubServer.number(r.get("page")));
		int perPage = StubServer.number(r.get("perpage")) > 0 ? StubServer.number(r.get("perpage")) : 20;
		List<JSONObject> own = own(r, type);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * perPage; i < own.size() && i < page * perPage; i++) data.put(own.get(i));
		return new JSONObject().put("success", 1).put("data", data);
	}

	synchronized JSONObject totalLikes(StubServer.Request r) throws Exception {
		JSONObject lacking = StubServer.lacking(r, "editor", "deviceid");
		if (lacking != null) return lacking;
		int likes = 0;
		for (JSONObject upload : own(r, null)) likes += upload.optInt("likes");
		return new JSONObject().put("success", 1).put("totallikes", String.valueOf(likes));
	}

	/** The uploads of this editor sent from this device or under this email, newest first, of one type or all. */
	private List<JSONObject> own(StubServer.Request r, String type) throws Exception {
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject upload : uploads) {
			boolean mine = upload.getString("deviceid").equals(r.get("deviceid"))
					|| (!r.get("email").isEmpty() && upload.getString("email").equalsIgnoreCase(r.get("email")));
			if (upload.getString("editor").equals(r.get("editor")) && mine && (type == null || upload.getString("type").equals(type)))
				own.add(0, upload);
		}
		return own;
	}

	/** Keeps a file and gives its URL on this server. */
	private String keep(String name, byte[] bytes) {
		String file = name + "-" + (files.size() + 1) + (isImage(bytes) ? ".png" : ".mp4");
		files.put(file, bytes);
		return server.base + "/files/" + file;
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** A PNG, JPEG or GIF, by its first bytes. */
	static boolean isImage(byte[] b) {
		return b.length > 3 && ((b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
				|| (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F'));
	}
}
