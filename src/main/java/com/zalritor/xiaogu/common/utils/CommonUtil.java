/*
 * Runs a task on the main thread: at once when already on it, otherwise posted to the
 * application's main Handler.
 */
package com.zalritor.xiaogu.common.utils;

import android.os.Looper;

import com.zalritor.xiaogu.common.MyApplication;

public class CommonUtil {

	/** 在主线程执行: 已在主线程时直接执行 */
	public static void runOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MyApplication.getMainHandler().post(runnable);
		}
	}
}
