/*
 * Small stand-in for the xUtils 2 download API (com.lidroid.xutils, not served by any registry),
 * written from its callers: HttpUtils.download over HttpURLConnection on a background thread,
 * with the callbacks posted to the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT = 15000;
	/** Least time between two onLoading calls, in milliseconds. */
	private static final long LOADING_RATE = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into the file target. autoResume: an existing file is continued with a Range
	 * request when the server allows it (else rewritten). autoRename: the file is renamed to the
	 * name in the response's Content-Disposition header, if any and not taken.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callback) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		new Thread("HttpUtils.download") {
			@Override
			public void run() {
				post(handler, new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				if (url == null || target == null) {
					fail(handler, callback, new HttpException("url and target may not be null"), "url and target may not be null");
					return;
				}
				try {
					final File file = download(handler, callback, url, new File(target), autoResume, autoRename);
					if (file != null) {
						post(handler, new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(new ResponseInfo<File>(file));
							}
						});
					}
				} catch (HttpException e) {
					fail(handler, callback, e, e.getMessage());
				} catch (IOException | RuntimeException e) {
					fail(handler, callback, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		}.start();
		return handler;
	}

	/** Returns the file written, or null if cancelled. */
	private File download(HttpHandler<File> handler, final RequestCallBack<File> callback, String url, File file,
			boolean autoResume, boolean autoRename) throws IOException, HttpException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		long existing = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (existing > 0) {
				connection.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = connection.getResponseCode();
			if (code == 416 && existing > 0) {
				// Nothing left to fetch: the file is complete.
				return file;
			}
			if (code >= 300) {
				throw new HttpException(code + " " + connection.getResponseMessage());
			}
			boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				existing = 0;
			}
			long length = parseLength(connection.getHeaderField("Content-Length"));
			final long total = length < 0 ? -1 : existing + length;
			long current = existing;
			long lastReport = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (handler.isCancelled()) {
						return null;
					}
					out.write(buffer, 0, read);
					current += read;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_RATE) {
						lastReport = now;
						postLoading(handler, callback, total, current);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			postLoading(handler, callback, total, current);
			if (autoRename) {
				String name = fileName(connection.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(file.getParentFile(), name);
					if (!renamed.exists() && file.renameTo(renamed)) {
						file = renamed;
					}
				}
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}

	private static long parseLength(String value) {
		try {
			return value == null ? -1 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The filename of a Content-Disposition header, without any path; null if none. */
	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		for (String part : disposition.split(";")) {
			String item = part.trim();
			if (item.toLowerCase().startsWith("filename=")) {
				String name = item.substring("filename=".length()).trim();
				if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
					name = name.substring(1, name.length() - 1);
				}
				name = new File(name).getName();
				return name.isEmpty() ? null : name;
			}
		}
		return null;
	}

	private void postLoading(HttpHandler<File> handler, final RequestCallBack<File> callback, final long total,
			final long current) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}

	private void fail(HttpHandler<File> handler, final RequestCallBack<File> callback, final HttpException error,
			final String msg) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, msg);
			}
		});
	}

	/** Runs the callback on the main thread unless the download has been cancelled by then. */
	private void post(final HttpHandler<File> handler, final Runnable callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					callback.run();
				}
			}
		});
	}
}
