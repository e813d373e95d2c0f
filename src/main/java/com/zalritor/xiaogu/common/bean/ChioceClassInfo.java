package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;

/**
 * A class a student can join. time is one comma-separated text, e.g. "周一 08:00,周三 10:00".
 * It comes back to AddClassSActivity as the "time" extra, hence Serializable.
 */
public class ChioceClassInfo implements Serializable {
	private String classId;
	private String time;

	public String getClassId() {
		return classId;
	}

	public String getTime() {
		return time;
	}
}
