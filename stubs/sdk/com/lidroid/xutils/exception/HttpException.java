/*
 * Small stand-in for the xUtils 2 download API (com.lidroid.xutils, not served by any registry),
 * written from its callers: the error passed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
