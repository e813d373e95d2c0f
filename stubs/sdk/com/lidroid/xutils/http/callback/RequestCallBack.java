/*
 * Small stand-in for the xUtils 2 download API (com.lidroid.xutils, not served by any registry),
 * written from its callers: the callbacks of a download, all called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/**
	 * Progress, at most about once a second and once at the end: current is the number of bytes
	 * in the file so far, total the expected size (-1 if unknown).
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
