package com.zalritor.xiaogu.common.bean;

/**
 * One question in the question lists.
 */
public class QuestionInfo {
	private String questionId;
	private String content;

	public String getQuestionId() {
		return questionId;
	}

	public String getContent() {
		return content;
	}
}
