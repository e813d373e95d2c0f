// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// Store: the state of one stand-in server (users, verification codes, uploads, reading records, data.json).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
	/** How long a verification code stays valid. */
	static final long CODE_MILLIS = 30 * 60 * 1000L;

	public final Map<String, User> users = new ConcurrentHashMap<>();
	public final JsonObject data;
	/** Reading/video records: {userId, articleId, bookId, kind, watchtime, time}; written by ContentApi. */
	public final List<JsonObject> watches = new CopyOnWriteArrayList<>();

	private final String base;
	private final AtomicLong ids = new AtomicLong();
	private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // account -> {code, millis}
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	Store(String base) throws IOException {
		this.base = base;
		File f = new File(dir(), "data.json");
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		data = JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
	}

	/** Directory holding data.json and media/: system property stub.dir, default "stubs/server". */
	static File dir() {
		return new File(System.getProperty("stub.dir", "stubs/server"));
	}

	public String newId() {
		return Long.toString(ids.incrementAndGet());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public String base() {
		return base;
	}

	/** Last verification code sent to that phone or e-mail, or null. */
	public String code(String account) {
		String[] c = account == null ? null : codes.get(account);
		return c == null ? null : c[0];
	}

	void putCode(String account, String code) {
		codes.put(account, new String[] { code, Long.toString(System.currentTimeMillis()) });
	}

	/** True when code is the last one sent to account and is not older than CODE_MILLIS. */
	boolean codeValid(String account, String code) {
		String[] c = account == null ? null : codes.get(account);
		return c != null && c[0].equals(code)
				&& System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_MILLIS;
	}

	/** Finds the account whose telnum (type "1") or email (type "2") is value. */
	public User userByAccount(String type, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (User u : users.values())
			if ("1".equals(type) ? value.equals(u.telnum) : value.equals(u.email))
				return u;
		return null;
	}

	/** Keeps an uploaded file in memory and returns its absolute URL, base()+"/upload/<name>". */
	public String upload(String fileName, byte[] bytes) {
		String clean = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String name = newId() + "-" + (clean.isEmpty() ? "file" : clean);
		uploads.put(name, bytes);
		return base + "/upload/" + name;
	}

	byte[] uploaded(String name) {
		return uploads.get(name);
	}
}
