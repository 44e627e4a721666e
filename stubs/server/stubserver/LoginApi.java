// The stub server's endpoints for sign-in (register) and the Twitter stand-in on api.twitter.com: OAuth 1.0a
// (request token, the sign-in page, access token), account/verify_credentials and statuses/user_timeline.
// Twitter's registered apps and accounts are data/login/twitter.json.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginApi {
	private final StubServer server;
	/** Twitter request tokens (with their callback, then their verifier) and access tokens (with their account). */
	private final Map<String, JSONObject> requestTokens = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> accessTokens = new HashMap<String, JSONObject>();

	LoginApi(StubServer server) {
		this.server = server;
	}

	static void register(final StubServer server) {
		final LoginApi api = new LoginApi(server);
		server.on("/api/moball/action", r -> StubServer.json(r, api.action(r)));
		server.on("/oauth/", api::oauth);
		server.on("/1.1/", api::twitterApi);
	}

	/**
	 * action=register: accepts a user of this editor with a known sign-in kind and an identity; a Facebook or Twitter
	 * user's registerdata is the account's own fields (its name among them) as a JSON object.
	 */
	synchronized JSONObject action(StubServer.Request r) throws Exception {
		if (!r.get("action").equals("register")) return StubServer.failure("Unknown action " + r.get("action"));
		JSONObject app = server.app(r.get("editor"));
		if (app == null) return StubServer.failure("Unknown app " + r.get("editor"));
		String with = r.get("register_with");
		String identity;
		if (with.equals("facebook") || with.equals("twitter")) {
			identity = r.get("registerid");
			if (new JSONObject(r.get("registerdata")).optString("name").isEmpty()) return StubServer.failure("Missing name");
		} else if (with.equals("customer_number")) {
			identity = r.get("registerdata").trim();
		} else if (with.equals("standard_fields")) {
			String problem = standardFieldProblem(app, r.get("registerdata"));
			if (problem != null) return StubServer.failure(problem);
			identity = r.get("deviceid");
		} else {
			return StubServer.failure("Unknown register_with " + with);
		}
		if (identity.isEmpty()) return StubServer.failure("Missing " + (with.equals("customer_number") ? "customer number" : "registerid"));
		return new JSONObject().put("success", 1);
	}

	/** Why a standard-field answer is refused: each field must hold one of the options the app's theme gives it. */
	private static String standardFieldProblem(JSONObject app, String data) throws Exception {
		JSONArray fields;
		try {
			fields = new JSONObject(data).getJSONArray("standard_fields");
		} catch (Exception e) {
			return "Missing standard_fields";
		}
		JSONArray labels = app.getJSONObject("config").getJSONObject("theme").optJSONArray("labels");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			JSONObject label = null;
			for (int j = 0; labels != null && j < labels.length(); j++)
				if (labels.getJSONObject(j).optInt("id") == field.optInt("id")) label = labels.getJSONObject(j);
			if (label == null) return "Unknown field " + field.optInt("id");
			boolean known = false;
			JSONArray options = label.getJSONArray("options");
			for (int j = 0; j < options.length(); j++)
				known |= options.getJSONObject(j).optString("option").equals(field.optString("selected"));
			if (!known) return "Please choose your " + label.optString("label");
		}
		return null;
	}

	// ---- Twitter stand-in ----

	void oauth(StubServer.Request r) throws Exception {
		String path = r.exchange.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams(r);
		synchronized (this) {
			if (path.equals("/oauth/request_token")) {
				// Only the consumer key is checked. The oauth_signature, timestamp and nonce are
				// never verified here, unlike Twitter, which refuses a request whose signature
				// does not match.
				if (twitterApp(oauth.get("oauth_consumer_key")) == null) {
					twitterError(r, 401, 32, "Could not authenticate you.");
					return;
				}
				String token = UUID.randomUUID().toString();
				requestTokens.put(token, new JSONObject().put("secret", UUID.randomUUID().toString())
						.put("callback", oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob"));
				form(r, "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token).getString("secret")
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
				signInPage(r);
			} else if (path.equals("/oauth/access_token")) {
				JSONObject request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
				if (request == null || !request.has("verifier") || !request.getString("verifier").equals(oauth.get("oauth_verifier"))) {
					twitterError(r, 401, 89, "Invalid or expired token.");
					return;
				}
				requestTokens.remove(oauth.get("oauth_token"));
				JSONObject account = request.getJSONObject("account");
				String token = account.getLong("id") + "-" + UUID.randomUUID();
				accessTokens.put(token, account);
				form(r, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id="
						+ account.getLong("id") + "&screen_name=" + account.getString("screen_name"));
			} else {
				twitterError(r, 404, 34, "Sorry, that page does not exist.");
			}
		}
	}

	/** Twitter's sign-in page for a request token: a form, which on a right name and password sends the browser to the callback. */
	private void signInPage(StubServer.Request r) throws Exception {
		String token = r.get("oauth_token");
		JSONObject request = requestTokens.get(token);
		if (request == null) {
			twitterError(r, 401, 89, "Invalid or expired token.");
			return;
		}
		String callback = request.getString("callback") + (request.getString("callback").contains("?") ? "&" : "?");
		String error = "";
		if (r.exchange.getRequestMethod().equals("POST")) {
			if (!r.get("cancel").isEmpty()) {
				redirect(r, callback + "denied=" + token);
				return;
			}
			JSONObject account = account(r.get("username"));
			if (account != null && account.getString("password").equals(r.get("password"))) {
				request.put("verifier", UUID.randomUUID().toString()).put("account", account);
				redirect(r, callback + "oauth_token=" + token + "&oauth_verifier=" + request.getString("verifier"));
				return;
			}
			error = "<p>The username and password you entered did not match our records.</p>";
		}
		String page = "<html><body><h1>Authorize this app to use your account?</h1>" + error
				+ "<form method=\"post\" action=\"/oauth/authenticate\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
				+ "<input name=\"username\"><input name=\"password\" type=\"password\">"
				+ "<input type=\"submit\" value=\"Sign In\"><input type=\"submit\" name=\"cancel\" value=\"Cancel\"></form></body></html>";
		StubServer.send(r.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The REST API: the signed-in account, and an account's timeline for any app's token. */
	void twitterApi(StubServer.Request r) throws Exception {
		String path = r.exchange.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams(r);
		JSONObject app = twitterApp(oauth.get("oauth_consumer_key"));
		JSONObject signedIn;
		synchronized (this) {
			signedIn = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
		}
		boolean ownerToken = app != null && app.optString("owner_token").equals(oauth.get("oauth_token"));
		// Any registered app's consumer key is accepted with any access token issued here, because
		// tokens are not tied to the app that got them and no signature is checked. On Twitter an
		// access token works only for its own app.
		if (app == null || (signedIn == null && !ownerToken)) {
			twitterError(r, 401, 89, "Invalid or expired token.");
		} else if (path.equals("/1.1/account/verify_credentials.json") && signedIn != null) {
			StubServer.json(r, user(signedIn));
		} else if (path.equals("/1.1/statuses/user_timeline.json") && account(r.get("screen_name")) != null) {
			JSONObject account = account(r.get("screen_name"));
			JSONArray statuses = new JSONArray();
			JSONArray tweets = account.getJSONArray("tweets");
			for (int i = 0; i < tweets.length(); i++)
				statuses.put(new JSONObject(tweets.getJSONObject(i).toString()).put("user", user(account)));
			StubServer.send(r.exchange, 200, "application/json; charset=utf-8", statuses.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			twitterError(r, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/** An account as the API shows it: all its fields but the password and the tweets. */
	private static JSONObject user(JSONObject account) throws Exception {
		JSONObject user = new JSONObject(account.toString());
		user.remove("password");
		user.remove("tweets");
		return user.put("id_str", String.valueOf(account.getLong("id")));
	}

	private JSONObject twitter() throws Exception {
		return new JSONObject(server.text("login/twitter.json"));
	}

	private JSONObject twitterApp(String consumerKey) throws Exception {
		JSONArray apps = twitter().getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++)
			if (apps.getJSONObject(i).getString("consumer_key").equals(consumerKey)) return apps.getJSONObject(i);
		return null;
	}

	private JSONObject account(String screenName) throws Exception {
		JSONArray accounts = twitter().getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			if (accounts.getJSONObject(i).getString("screen_name").equalsIgnoreCase(screenName.trim())) return accounts.getJSONObject(i);
		return null;
	}

	/** The OAuth parameters of the Authorization header, with the oauth_ fields of the query or body. */
	private static Map<String, String> oauthParams(StubServer.Request r) {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> p : r.params.entrySet())
			if (p.getKey().startsWith("oauth_")) params.put(p.getKey(), p.getValue());
		String header = r.exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) params.put(m.group(1), StubServer.decode(m.group(2)));
		}
		return params;
	}

	private static void form(StubServer.Request r, String body) throws Exception {
		StubServer.send(r.exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void redirect(StubServer.Request r, String location) throws Exception {
		r.exchange.getResponseHeaders().set("Location", location);
		StubServer.send(r.exchange, 302, "text/html", new byte[0]);
	}

	private static void twitterError(StubServer.Request r, int status, int code, String message) throws Exception {
		JSONObject body = new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
		StubServer.send(r.exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
