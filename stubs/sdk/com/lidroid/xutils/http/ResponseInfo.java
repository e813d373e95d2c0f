/*
 * Small stand-in for the xUtils 2 download API (com.lidroid.xutils, not served by any registry),
 * written from its callers: the result handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	/** For a download, the file written. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
