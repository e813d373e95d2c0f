/*
 * Keeps text fields and files in two separate maps that keep insertion order; putting the same key
 * again replaces its earlier value.
 */
package com.zalritor.xiaogu.common.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 表单字段, 有文件时按 multipart 发送
 */
public class RequestParams {
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, int value) {
		// An int is stored as its decimal text, so 42 becomes "42".
		fields.put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		files.put(key, file);
	}
}
