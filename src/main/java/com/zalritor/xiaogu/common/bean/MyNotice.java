package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;

/**
 * One class interaction or notice. type says which fields are filled: 1 question (questionId,
 * question), 2 notice (notice, classnum, releaseheadImgUrl), 3 sign-in (signId), 4 preview
 * (previewId, previewtitle). question/newnotice lists notices with type 1. Passed in Bundles and
 * as the "notice" extra, hence Serializable.
 */
public class MyNotice implements Serializable {
	private int type;
	private String questionId;
	private String question;
	private String notice;
	private String signId;
	private String previewId;
	private String previewtitle;
	private String classnum;
	private String time;
	private String releaseheadImgUrl;

	/**
	 * ClassDetialActivity uses an empty notice (type 0) as the placeholder of its header row.
	 */
	public MyNotice() {
	}

	public int getType() {
		return type;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getQuestion() {
		return question;
	}

	public String getNotice() {
		return notice;
	}

	public String getSignId() {
		return signId;
	}

	public String getPreviewId() {
		return previewId;
	}

	public String getPreviewtitle() {
		return previewtitle;
	}

	public String getClassnum() {
		return classnum;
	}

	public String getTime() {
		return time;
	}

	public String getReleaseheadImgUrl() {
		return releaseheadImgUrl;
	}
}
