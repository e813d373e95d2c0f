package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;

/**
 * A system message or, with type "3", an activity broadcast (message/windowMessage). Passed in
 * Bundles to the message list screens, hence Serializable.
 */
public class MyMessage implements Serializable {
	private String type;
	private String title;
	private String content;
	private String time;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
