/*
 * Sends HTTP requests on a shared pool of four background threads and delivers each outcome on the
 * main thread. Every public overload forwards to request, passing null for whatever it leaves out.
 * request shows the optional view and lets open build the connection, which covers the address
 * override, the query string or the body. It then reads the reply and maps timeouts and other I/O
 * errors to local codes. Back on the main thread it hides the view and calls onSuccess for 2xx or
 * onFailure for anything else.
 */
package com.zalritor.xiaogu.common.http;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.httpcallback.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: 在后台线程发送, 回调在主线程执行。每个请求方式都有 HttpUtils 转发的五种参数形式。
 * GET/HEAD/DELETE 的参数放在链接后, POST/PUT/PATCH 的参数放在请求体 (有文件时为 multipart)。
 */
public class HttpRequest {

	/**
	 * Fixed pool with an unbounded queue: while four requests are running, later ones wait for a
	 * free thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	/**
	 * Marks the boundaries between multipart parts; it must not occur inside any field value or
	 * file content.
	 */
	private static final String BOUNDARY = "----xiaogu-form-boundary";

	/**
	 * Overloads without a callback still send the request; request reads the reply and then drops
	 * it.
	 */
	public static void post(String pLink) { request("POST", pLink, null, null, null); }
	public static void post(String pLink, RequestParams pParams) { request("POST", pLink, null, pParams, null); }
	public static void post(String pLink, BaseHttpCallBack pCallBack) { request("POST", pLink, null, null, pCallBack); }
	public static void post(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("POST", pLink, null, pParams, pCallBack); }
	public static void post(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("POST", pLink, dialogView, pParams, pCallBack); }

	public static void get(String pLink) { request("GET", pLink, null, null, null); }
	public static void get(String pLink, RequestParams pParams) { request("GET", pLink, null, pParams, null); }
	public static void get(String pLink, BaseHttpCallBack pCallBack) { request("GET", pLink, null, null, pCallBack); }
	public static void get(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("GET", pLink, null, pParams, pCallBack); }
	public static void get(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("GET", pLink, dialogView, pParams, pCallBack); }

	public static void put(String pLink) { request("PUT", pLink, null, null, null); }
	public static void put(String pLink, RequestParams pParams) { request("PUT", pLink, null, pParams, null); }
	public static void put(String pLink, BaseHttpCallBack pCallBack) { request("PUT", pLink, null, null, pCallBack); }
	public static void put(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("PUT", pLink, null, pParams, pCallBack); }
	public static void put(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("PUT", pLink, dialogView, pParams, pCallBack); }

	public static void head(String pLink) { request("HEAD", pLink, null, null, null); }
	public static void head(String pLink, RequestParams pParams) { request("HEAD", pLink, null, pParams, null); }
	public static void head(String pLink, BaseHttpCallBack pCallBack) { request("HEAD", pLink, null, null, pCallBack); }
	public static void head(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("HEAD", pLink, null, pParams, pCallBack); }
	public static void head(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("HEAD", pLink, dialogView, pParams, pCallBack); }

	public static void delete(String pLink) { request("DELETE", pLink, null, null, null); }
	public static void delete(String pLink, RequestParams pParams) { request("DELETE", pLink, null, pParams, null); }
	public static void delete(String pLink, BaseHttpCallBack pCallBack) { request("DELETE", pLink, null, null, pCallBack); }
	public static void delete(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("DELETE", pLink, null, pParams, pCallBack); }
	public static void delete(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("DELETE", pLink, dialogView, pParams, pCallBack); }

	public static void patch(String pLink) { request("PATCH", pLink, null, null, null); }
	public static void patch(String pLink, RequestParams pParams) { request("PATCH", pLink, null, pParams, null); }
	public static void patch(String pLink, BaseHttpCallBack pCallBack) { request("PATCH", pLink, null, null, pCallBack); }
	public static void patch(String pLink, RequestParams pParams, BaseHttpCallBack pCallBack) { request("PATCH", pLink, null, pParams, pCallBack); }
	public static void patch(String pLink, View dialogView, RequestParams pParams, BaseHttpCallBack pCallBack) { request("PATCH", pLink, dialogView, pParams, pCallBack); }

	/**
	 * 发送请求。dialogView 不为空时请求期间显示, 结束后隐藏。
	 */
	private static void request(final String method, final String link, final View dialogView,
			final RequestParams params, final BaseHttpCallBack callBack) {
		// A handler on the main looper, so view changes and callbacks run on the UI thread even
		// when request is called from a worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		if (dialogView != null) {
			// Posted before the task is queued, so the show always runs before the hide that the
			// worker later posts to the same handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialogView.setVisibility(View.VISIBLE);
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String body;
				try {
					HttpURLConnection conn = open(method, link, params);
					code = conn.getResponseCode();
					// For codes of 400 and above getInputStream throws, so the error stream is
					// read instead; it may be null, which gives an empty body.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
				} catch (SocketTimeoutException e) {
					code = HttpCallBack.ERROR_RESPONSE_TIMEOUT;
					body = "网络请求超时";
				} catch (IOException e) {
					code = HttpCallBack.ERROR_RESPONSE_NO_NETWORK;
					body = "网络连接失败";
				}
				// code and body are assigned on several paths, so the inner Runnable needs final
				// copies.
				final int resultCode = code;
				final String result = body;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// Hidden before the callback check, so the view goes away even for calls
						// made without a callback.
						if (dialogView != null) {
							dialogView.setVisibility(View.GONE);
						}
						if (callBack == null) {
							return;
						}
						if (resultCode >= 200 && resultCode < 300) {
							callBack.onSuccess(result);
						} else {
							// Example: a 500 reply gives onFailure(500, "服务器错误(500)") and drops
							// the server body; codes of 1000 or more pass result through
							// unchanged.
							callBack.onFailure(resultCode, resultCode < 1000 ? "服务器错误(" + resultCode + ")" : result);
						}
					}
				});
			}
		});
	}

	/** 链接指向的地址, 设置了 HttpConfig.API_ADDRESS 时换成该地址, 路径不变 */
	static String address(String link) {
		String api = System.getProperty(HttpConfig.API_ADDRESS);
		if (api == null || api.length() == 0) {
			return link;
		}
		int host = link.indexOf("://");
		// The path starts at the first '/' after "://", or at the first '/' anywhere when the link
		// has no scheme.
		int path = link.indexOf('/', host < 0 ? 0 : host + 3);
		return api.replaceAll("/+$", "") + (path < 0 ? "/" : link.substring(path));
	}

	private static HttpURLConnection open(String method, String link, RequestParams params) throws IOException {
		// Only these three methods send params in a body; every other method puts them in the
		// query string.
		boolean inBody = "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);
		String url = address(link);
		if (!inBody && params != null && !params.fields.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + encode(params.fields);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpConfig.CONNECT_TIMEOUT);
		conn.setReadTimeout(HttpConfig.READ_TIMEOUT);
		// setRequestMethod rejects PATCH with a ProtocolException, so PATCH goes out as POST with
		// the override header and depends on the server honouring that header.
		if ("PATCH".equals(method)) {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
		} else {
			conn.setRequestMethod(method);
		}
		if (!inBody) {
			return conn;
		}
		conn.setDoOutput(true);
		byte[] body;
		// A single file switches the whole body to multipart, and the plain fields then travel as
		// parts too.
		if (params != null && !params.files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			body = multipart(params);
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = params == null ? new byte[0] : encode(params.fields).getBytes("UTF-8");
		}
		// Fixed-length streaming needs the exact byte count up front, which is why the whole body,
		// files included, is built in memory first.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return conn;
	}

	/**
	 * Joins the fields in map iteration order, UTF-8 URL-encoded, with null values written as
	 * empty; {a="x y", b=null} gives "a=x+y&b=".
	 */
	private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Writes one part per field, then one part per file carrying its file name and a generic
	 * binary type, and ends with the closing boundary.
	 */
	private static byte[] multipart(RequestParams params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			File file = e.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * Decodes the whole reply as UTF-8, whatever charset the server names.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Copies in 8 KB chunks until the end of the stream; closing both streams is left to the
	 * caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
