package com.zalritor.xiaogu.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the media files (pictures, video, audio) named in an article's content, for the offline
 * download. The content is read as text: every absolute http(s) address in it whose path ends in
 * a media extension counts, in order of appearance, each address once. JSON escapes are read as
 * the characters they stand for ("\/" as "/", "\u003d" as "=", as Gson writes them), so the
 * addresses equal the decoded field values; punctuation right after an address is not part of it.
 */
public class UrlUtils {

	private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>\\\\]+", Pattern.CASE_INSENSITIVE);

	private static final String[] MEDIA = {"jpg", "jpeg", "png", "gif", "bmp", "webp",
			"mp4", "3gp", "m4v", "mov", "avi", "flv", "mkv", "webm", "mp3", "m4a", "aac", "wav", "amr", "ogg"};

	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** The media URLs of the content; empty when there are none. */
	public static List<String> getUrlList(String content) {
		LinkedHashSet<String> urls = new LinkedHashSet<String>();
		if (content != null) {
			Matcher matcher = URL.matcher(unescape(content));
			while (matcher.find()) {
				String url = matcher.group().replaceAll("[.,;:!?)\\]}]+$", "");
				if (getExtension(url) != null) {
					urls.add(url);
				}
			}
		}
		return new ArrayList<String>(urls);
	}

	/**
	 * The local file name of each URL of getUrlList, same order and length: the lowercase MD5 of
	 * the URL plus its extension, e.g. "3f2a...9c.jpg". The file is DOWNLOAD_DIR + "/" + name.
	 */
	public static List<String> getLocationName(String content) {
		List<String> names = new ArrayList<String>();
		for (String url : getUrlList(content)) {
			names.add(MD5.getMD5(url) + "." + getExtension(url));
		}
		return names;
	}

	private static String unescape(String content) {
		Matcher matcher = UNICODE.matcher(content.replace("\\/", "/"));
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** The media extension of the URL's path in lowercase, or null when it is not a media file. */
	private static String getExtension(String url) {
		String path = url;
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = path.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		path = path.substring(0, end);
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot <= slash || dot == path.length() - 1) {
			return null;
		}
		String extension = path.substring(dot + 1).toLowerCase(Locale.US);
		for (String media : MEDIA) {
			if (media.equals(extension)) {
				return extension;
			}
		}
		return null;
	}
}
