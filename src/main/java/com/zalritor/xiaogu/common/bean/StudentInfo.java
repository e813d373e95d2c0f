/*
 * Holds one student as id, name and head image URL, all text, read through getters.
 */
package com.zalritor.xiaogu.common.bean;

/**
 * One student of a class.
 */
public class StudentInfo {
	private String studentId;
	private String name;
	private String headImgUrl;

	public String getStudentId() {
		return studentId;
	}

	public String getName() {
		return name;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}
}
