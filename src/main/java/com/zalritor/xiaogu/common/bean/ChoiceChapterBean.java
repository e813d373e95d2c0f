/*
 * One row of the chooser, fixed at construction: the short constructor builds section-title rows,
 * the long one builds article rows, and getType tells a reader which fields are filled.
 */
package com.zalritor.xiaogu.common.bean;

/**
 * A row of the preview chooser: type 0 is a section title, type 1 an article of that section.
 */
public class ChoiceChapterBean {
	private int type;
	private String commentNum;
	private String subtitle;
	private String title;
	private String articleId;
	private String miniImgUrl;

	public ChoiceChapterBean(int type, String title) {
		this.type = type;
		this.title = title;
	}

	/**
	 * All five arguments after type are Strings, in the order commentNum, subtitle, title,
	 * articleId, miniImgUrl, so swapping two of them still compiles.
	 */
	public ChoiceChapterBean(int type, String commentNum, String subtitle, String title, String articleId, String miniImgUrl) {
		this.type = type;
		this.commentNum = commentNum;
		this.subtitle = subtitle;
		this.title = title;
		this.articleId = articleId;
		this.miniImgUrl = miniImgUrl;
	}

	public int getType() {
		return type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getMiniImgUrl() {
		return miniImgUrl;
	}
}
