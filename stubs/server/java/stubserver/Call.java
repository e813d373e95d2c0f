// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// Call: one request to the stand-in server, with its form fields (urlencoded or multipart), files and query.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {
	public final Store store;
	/** Normalized path, e.g. "user/wsui". */
	public final String path;

	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileNames = new HashMap<>();

	Call(Store store, String path) {
		this.store = store;
		this.path = path;
	}

	/** Form field (urlencoded or multipart) or query param; null if absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** Multipart file part, null if absent. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** store.users.get(param(paramName)); null if none. */
	public User user(String paramName) {
		String id = param(paramName);
		return id == null ? null : store.users.get(id);
	}

	/** Reads the query string and the body of the exchange. */
	static Call read(HttpExchange ex, Store store, String path) throws IOException {
		Call c = new Call(store, path);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			c.urlencoded(query.getBytes(StandardCharsets.UTF_8));
		byte[] body = readAll(ex.getRequestBody());
		if (body.length == 0)
			return c;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("multipart/")) {
			String boundary = headerParam(type, "boundary");
			if (boundary == null)
				throw new IOException("multipart body without boundary");
			c.multipart(body, boundary);
		} else {
			c.urlencoded(body);
		}
		return c;
	}

	/** application/x-www-form-urlencoded, UTF-8 (also raw UTF-8 bytes left unescaped). */
	private void urlencoded(byte[] text) {
		int start = 0;
		for (int i = 0; i <= text.length; i++) {
			if (i < text.length && text[i] != '&')
				continue;
			int eq = -1;
			for (int j = start; j < i && eq < 0; j++)
				if (text[j] == '=')
					eq = j;
			if (i > start) {
				String k = decode(text, start, eq < 0 ? i : eq);
				String v = eq < 0 ? "" : decode(text, eq + 1, i);
				params.put(k, v);
			}
			start = i + 1;
		}
	}

	private static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			if (b[i] == '+') {
				out.write(' ');
			} else if (b[i] == '%' && i + 2 < to && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}

	private void multipart(byte[] body, String boundary) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlfDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		if (pos < 0)
			throw new IOException("multipart boundary not found");
		pos += delim.length;
		while (true) {
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
				return; // closing delimiter
			pos = skipLine(body, pos); // rest of the delimiter line
			int headerEnd = pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n' ? pos - 2
					: indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headerEnd < 0)
				throw new IOException("multipart part without header end");
			String headers = headerEnd <= pos ? "" : new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int start = headerEnd + 4;
			int end = indexOf(body, crlfDelim, start);
			if (end < 0)
				throw new IOException("multipart part without closing boundary");
			byte[] content = Arrays.copyOfRange(body, start, end);
			String disposition = null, partType = null;
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String h = line.substring(0, colon).trim().toLowerCase();
				if (h.equals("content-disposition"))
					disposition = line.substring(colon + 1).trim();
				else if (h.equals("content-type"))
					partType = line.substring(colon + 1).trim();
			}
			String name = disposition == null ? null : headerParam(disposition, "name");
			if (name != null) {
				String fileName = headerParam(disposition, "filename");
				if (fileName != null) {
					files.put(name, content);
					fileNames.put(name, fileName);
				} else {
					String cs = partType == null ? null : headerParam(partType, "charset");
					params.put(name, new String(content, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)));
				}
			}
			pos = end + crlfDelim.length;
		}
	}

	/** Value of a parameter in a header such as `form-data; name="x"; filename="y"`, or null. */
	static String headerParam(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(key) + "\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^;\\s]*)")
				.matcher(header);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1);
	}

	private static int skipLine(byte[] b, int pos) {
		while (pos < b.length && b[pos] != '\n')
			pos++;
		return pos + 1;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
