package com.zalritor.xiaogu.common.bean;

/**
 * One record of article/watch_record. watchId and type identify the record when it is deleted;
 * the article itself is under article_info.
 */
public class RecentInfo {
	private String watchId;
	private String type;
	private String articleId;
	private String bookId;
	private String bookTitle;
	private ArticleInfoEntity article_info;

	public String getWatchId() {
		return watchId;
	}

	public String getType() {
		return type;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public ArticleInfoEntity getArticle_info() {
		return article_info;
	}

	public static class ArticleInfoEntity {
		private String title;
		private String subtitle;
		private String commentNum;
		private String miniImgUrl;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getCommentNum() {
			return commentNum;
		}

		public String getMiniImgUrl() {
			return miniImgUrl;
		}
	}
}
