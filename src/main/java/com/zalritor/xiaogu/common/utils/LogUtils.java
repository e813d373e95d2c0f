/*
 * Debug logging that writes the text "null" when the message is null.
 */
package com.zalritor.xiaogu.common.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
