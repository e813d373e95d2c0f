package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The news list of article/article_list/: one list of articles per category key (empty when the key is absent).
 */
public class ZixunListInfo {
	private List<BaseInfo> entrepreneurship = new ArrayList<>();
	private List<BaseInfo> employment = new ArrayList<>();
	private List<BaseInfo> studyabroad = new ArrayList<>();
	private List<BaseInfo> deceased = new ArrayList<>();

	public List<BaseInfo> getEntrepreneurship() {
		return entrepreneurship;
	}

	public List<BaseInfo> getEmployment() {
		return employment;
	}

	public List<BaseInfo> getStudyabroad() {
		return studyabroad;
	}

	public List<BaseInfo> getDeceased() {
		return deceased;
	}

	/**
	 * One news article. It travels as the "info" extra to WebViewActivity, hence Serializable.
	 * articleUrl is empty for articles shown by ArticleDetailActivity.
	 */
	public static class BaseInfo implements Serializable {
		private String articleId;
		private String title;
		private String subtitle;
		private String articleImgUrl;
		private String articleUrl;
		private String commentNum;
		private String bookId;
		private String bookTitle;
		private String collectionId;

		public String getArticleId() {
			return articleId;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getArticleImgUrl() {
			return articleImgUrl;
		}

		public String getArticleUrl() {
			return articleUrl;
		}

		public String getCommentNum() {
			return commentNum;
		}

		public String getBookId() {
			return bookId;
		}

		public String getBookTitle() {
			return bookTitle;
		}

		public String getCollectionId() {
			return collectionId;
		}
	}
}
