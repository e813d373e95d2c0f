/*
 * Small stand-in for the xUtils 2 download API (com.lidroid.xutils, not served by any registry),
 * written from its callers: the handle of a running download.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	/** Stops the download; no further callbacks are made. The partial file is kept. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
