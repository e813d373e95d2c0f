// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// ApiServer: HTTP core of the stand-in (routing, api_token check, JSON answers, media and uploaded files).
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
	/** This server's state (fresh per start). */
	public final Store store;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-api");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		store = new Store(base());
		http.createContext("/", this::handle);
		AccountApi.register(this);
		ContentApi.register(this);
		ClassApi.register(this);
	}

	/** Binds 127.0.0.1; port 0 = any free port. */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** path as in UrlConstants without trailing '/', e.g. "login/send". */
	public void route(String path, Route r) {
		routes.put(trimSlashes(path), r);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = start(port);
		System.out.println("Stand-in API server (tests and local runs) at " + s.base());
		System.out.println("data and media from " + Store.dir().getAbsolutePath());
		new CountDownLatch(1).await();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				serveMedia(ex, path.substring("/media/".length()));
			} else if (path.startsWith("/upload/")) {
				String name = path.substring("/upload/".length());
				byte[] b = store.uploaded(name);
				if (b == null)
					send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(name), b);
			} else {
				serveApi(ex, path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	private void serveApi(HttpExchange ex, String rawPath) throws IOException {
		String rel = rawPath.startsWith("/index.php/") ? rawPath.substring("/index.php/".length()) : rawPath;
		String path = trimSlashes(rel);
		Route r = routes.get(path);
		if (r == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + rawPath).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Call c = Call.read(ex, store, path);
		JsonElement answer;
		if (!tokenValid(rel.replace("/", ""), c.param("api_token"))) {
			answer = Api.fail("-1", "api_token 错误");
		} else {
			try {
				answer = r.handle(c);
			} catch (Exception e) {
				System.err.println("[stand-in] " + path + " failed:");
				e.printStackTrace();
				String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				send(ex, 500, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** api_token = lowercase hex md5(key + day + "xiaogu"), day = yesterday, today or tomorrow (yyyy-MM-dd). */
	static boolean tokenValid(String key, String token) {
		if (token == null)
			return false;
		LocalDate today = LocalDate.now();
		for (int d = -1; d <= 1; d++)
			if (md5(key + today.plusDays(d) + "xiaogu").equals(token))
				return true;
		return false;
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, h));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serveMedia(HttpExchange ex, String name) throws IOException {
		File dir = new File(Store.dir(), "media").getCanonicalFile();
		File f = new File(dir, name).getCanonicalFile();
		if (name.isEmpty() || !f.getPath().startsWith(dir.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: /media/" + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(f.toPath(), out);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (body.length == 0) {
			ex.sendResponseHeaders(status, -1); // -1 = no body, Content-Length 0
			return;
		}
		ex.sendResponseHeaders(status, body.length); // sets Content-Length
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "gif":
			return "image/gif";
		case "webp":
			return "image/webp";
		case "mp4":
			return "video/mp4";
		case "3gp":
			return "video/3gpp";
		case "mp3":
			return "audio/mpeg";
		case "pdf":
			return "application/pdf";
		case "json":
			return "application/json; charset=utf-8";
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "txt":
			return "text/plain; charset=utf-8";
		default:
			return "application/octet-stream";
		}
	}

	private static String trimSlashes(String p) {
		int s = 0, e = p.length();
		while (s < e && p.charAt(s) == '/')
			s++;
		while (e > s && p.charAt(e - 1) == '/')
			e--;
		return p.substring(s, e);
	}
}
