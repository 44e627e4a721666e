// The replacement for the app's backend, on this machine: a small HTTP server (JDK com.sun.net.httpserver)
// that computes every answer from the files under stubs/server/data and from what it is sent. Its paths are
// the app's own string resources (src/main/res/values/strings.xml), read from there. It also serves TLS
// on 127.0.0.1:443 for the outside hosts the code names, when the build's key (target/stub.p12) is there.
// Run alone: java -cp target/test-classes:<deps> stubserver.StubServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServer {
	public static final int PORT = 18080;
	public final File data;
	public final String base;
	private final Map<String, String> paths = new HashMap<String, String>();
	private final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
	public final Inbox inbox = new Inbox();
	private final HttpServer http;
	private HttpsServer https;

	/** One request: its query and form fields, and the files of a multipart body. */
	public static class Request {
		public final HttpExchange exchange;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			else parseQuery(new String(body, StandardCharsets.UTF_8));
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		private void parseQuery(String query) {
			if (query == null || query.isEmpty()) return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) continue;
				String head = part.substring(0, split);
				String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find()) continue;
				if (head.contains("filename=")) files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
				else params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	public interface Handler {
		void handle(Request request) throws Exception;
	}

	public StubServer(int port, File data, File strings) throws Exception {
		this.data = data;
		this.base = "http://127.0.0.1:" + port;
		Matcher m = Pattern.compile("<string name=\"([^\"]+)\">([^<]*)</string>")
				.matcher(new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8));
		while (m.find()) paths.put(m.group(1), m.group(2));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		FirstRunApi.register(this);
		MenuApi.register(this);
		LoginApi.register(this);
		InboxApi.register(this);
		DirectoryApi.register(this);
		NewsApi.register(this);
		ContentApi.register(this);
		ProfileApi.register(this);
		BeaconApi.register(this);
	}

	/** The path that the app's string resource of this name holds. */
	public String path(String stringName) {
		return paths.get(stringName);
	}

	public void on(String path, final Handler handler) {
		HttpHandler h = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					handler.handle(new Request(exchange));
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		};
		handlers.put(path, h);
		http.createContext(path, h);
	}

	public void start() {
		http.start();
	}

	/** TLS on 443 for the outside hosts that the hosts file points here; skipped without the key or the port. */
	public void startTls(File keyStore, String password) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.setExecutor(Executors.newFixedThreadPool(2));
			for (Map.Entry<String, HttpHandler> h : handlers.entrySet()) https.createContext(h.getKey(), h.getValue());
			https.start();
		} catch (Exception e) {
			System.out.println("stub server: no TLS on 443 (" + e + ")");
			https = null;
		}
	}

	public void stop() {
		http.stop(0);
		if (https != null) https.stop(0);
	}

	public File file(String name) {
		return new File(data, name);
	}

	/** The app of this editor (data/apps/<editor>.json), or null. */
	public JSONObject app(String editor) throws Exception {
		return editor.matches("[A-Za-z0-9_-]+") && file("apps/" + editor + ".json").isFile() ? new JSONObject(text("apps/" + editor + ".json")) : null;
	}

	/** Every app this server has. */
	public List<JSONObject> apps() throws Exception {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (File f : file("apps").listFiles()) apps.add(app(f.getName().replace(".json", "")));
		return apps;
	}

	/**
	 * Serves the files of a data folder under a path: <name>.png as an image, <name> as the page
	 * <name>.html with {server} replaced.
	 */
	public void files(final String path, final String folder) {
		on(path, r -> {
			String p = r.exchange.getRequestURI().getPath(), name = p.substring(p.lastIndexOf('/') + 1);
			boolean image = name.endsWith(".png");
			File f = file(folder + "/" + (image ? name : name + ".html"));
			if (!name.matches("[A-Za-z0-9_-]+(\\.png)?") || !f.isFile())
				send(r.exchange, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
			else if (image)
				send(r.exchange, 200, "image/png", Files.readAllBytes(f.toPath()));
			else
				send(r.exchange, 200, "text/html; charset=utf-8", text(folder + "/" + name + ".html").getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A data file's text with {server} standing for this server's address. */
	public String text(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).replace("{server}", base);
	}

	public static void json(Request request, JSONObject body) throws IOException {
		send(request.exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static JSONObject failure(String message) throws Exception {
		return new JSONObject().put("success", 0).put("message", message);
	}

	/** Answers success 0 with this message. */
	public static void fail(Request request, String message) throws Exception {
		json(request, failure(message));
	}

	/** The failure naming the first of these fields the request lacks (empty or blank), or null. */
	public static JSONObject lacking(Request request, String... names) throws Exception {
		for (String name : names)
			if (request.get(name).trim().isEmpty()) return failure("Missing " + name);
		return null;
	}

	/** Answers that failure when the request lacks one of these fields; true when it does. */
	public static boolean missing(Request request, String... names) throws Exception {
		JSONObject lacking = lacking(request, names);
		if (lacking != null) json(request, lacking);
		return lacking != null;
	}

	public static int number(String s) {
		return number(s, 0);
	}

	public static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The time now as the data files write it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Text escaped for XML. */
	public static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
				new File("stubs/server/data"), new File("src/main/res/values/strings.xml"));
		server.startTls(new File("target/stub.p12"), "stubstub");
		server.start();
		System.out.println("stub server on " + server.base);
	}
}
