/*
 * Thin wrappers around org.json and one shared Gson that read a field as text, an object as a
 * class, or an array as a list. toBean and toList print a parse failure and return null; getStr
 * throws JSONException.
 */
package com.zalritor.xiaogu.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 解析工具
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	/** 取 json 对象中某个字段的文本: 数字和布尔值转为文本, 对象和数组为其 json 原文 */
	public static String getStr(String json, String key) throws JSONException {
		return new JSONObject(json).getString(key);
	}

	/** json 对象转为实体类, 解析失败返回 null */
	public static <T> T toBean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object jsonToBean(String json, Class<?> clazz) {
		return toBean(json, clazz);
	}

	/** json 数组转为实体类列表, 解析失败返回 null */
	public static <T> List<T> toList(String json, Class<T> clazz) {
		try {
			List<T> list = new ArrayList<T>();
			// The whole array is parsed and each element converted in turn; any runtime failure,
			// including input that is not an array, gives null instead of a partial list.
			for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
				list.add(gson.fromJson(element, clazz));
			}
			return list;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
