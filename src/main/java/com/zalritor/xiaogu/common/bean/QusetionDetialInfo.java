/*
 * Holds a question header (title, teacher name, time, teacher image URL) and its answers in inner;
 * every value is read-only through getters.
 */
package com.zalritor.xiaogu.common.bean;

import java.util.List;

/**
 * A question with its answers (inner). InnerEntity is also the row type of the answer lists.
 */
public class QusetionDetialInfo {
	private String title;
	private String teacherName;
	private String time;
	private String theadImgUrl;
	private List<InnerEntity> inner;

	public String getTitle() {
		return title;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTime() {
		return time;
	}

	public String getTheadImgUrl() {
		return theadImgUrl;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this object.
	 */
	public List<InnerEntity> getInner() {
		return inner;
	}

	/**
	 * Each answer repeats its question's id and text alongside its own id, content, author name,
	 * class name, publish time and image URL.
	 */
	public static class InnerEntity {
		private String questionId;
		private String qAnswerId;
		private String classname;
		private String question;
		private String content;
		private String publishTime;
		private String headImgUrl;
		private String name;

		public String getQuestionId() {
			return questionId;
		}

		public String getqAnswerId() {
			return qAnswerId;
		}

		public String getClassname() {
			return classname;
		}

		public String getQuestion() {
			return question;
		}

		public String getContent() {
			return content;
		}

		public String getPublishTime() {
			return publishTime;
		}

		public String getHeadImgUrl() {
			return headImgUrl;
		}

		public String getName() {
			return name;
		}
	}
}
