package com.zalritor.xiaogu.common.bean;

/**
 * A class as offered in the notice screen: its id only.
 */
public class ClassSimInfo {
	private String id;

	public String getId() {
		return id;
	}
}
