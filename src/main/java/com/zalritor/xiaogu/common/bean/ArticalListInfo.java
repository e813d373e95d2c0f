/*
 * Holds one article row as six text fields with getters only; nothing here assigns them, so each
 * stays null unless it is filled from outside this class.
 */
package com.zalritor.xiaogu.common.bean;

/**
 * One article of a list (article/more, preview articles).
 */
public class ArticalListInfo {
	private String articleId;
	private String bookId;
	private String title;
	private String subtitle;
	private String miniImgUrl;
	private String commentNum;

	public String getArticleId() {
		return articleId;
	}

	public String getBookId() {
		return bookId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getMiniImgUrl() {
		return miniImgUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}
}
