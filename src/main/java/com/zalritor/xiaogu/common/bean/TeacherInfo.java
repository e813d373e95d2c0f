package com.zalritor.xiaogu.common.bean;

/**
 * A teacher who holds classes of a book (classes/get_class).
 */
public class TeacherInfo {
	private String teacherId;
	private String name;

	public String getTeacherId() {
		return teacherId;
	}

	public String getName() {
		return name;
	}
}
