/*
 * Defines the name and the eighteen column names of one SQLite table as string constants, and
 * builds that table's CREATE TABLE statement from them. The helper class imports these constants
 * statically, so renaming one changes both the schema and every query that uses it.
 */
package com.zalritor.xiaogu.common.download;

public class ArticleCache {

	public static final String TABLE_NAME = "Cache_Article";

	/**
	 * Each constant is both a column name in the table and the name of the matching ArticleFile
	 * field that getArticleFile fills from it.
	 */
	public static final String article_id = "article_id";
	public static final String articleType = "articleType";
	public static final String content = "content";
	public static final String title = "title";
	public static final String subtitle = "subtitle";
	public static final String articleImgUrl = "articleImgUrl";
	public static final String offline_state = "offline_state";

	public static final String miniImgUrl = "miniImgUrl";
	public static final String commentNum = "commentNum";//评论
	public static final String loveNum = "loveNum";//喜欢/喜爱

	public static final String  label = "label";
	public static final String publishTime= "publishTime";
	public static final String location = "location";
	public static final String urlOrigin= "urlOrigin";//读原文
	public static final String articleOrigin ="articleOrigin";//版权信息
	public static final String scanNum ="scanNum";//浏览量
	public static final String outline = "outline";
	public static final String time = "time";

	/**
	 * Every column is NOT NULL, so a row with any missing value cannot be stored. All columns are
	 * TEXT except time, which holds the save time in milliseconds.
	 */
	public String getCreateTableStatement() {
		StringBuilder builder = new StringBuilder();
		// Column order here matches the column list and bind positions in
		// ArticleCacheHelper.insert, so the order reads the same in all three places.
		builder.append("CREATE TABLE ").append(TABLE_NAME).append("(")
			.append(article_id).append(" TEXT NOT NULL,")
			.append(articleType).append(" TEXT NOT NULL,")
			.append(content).append(" TEXT NOT NULL,")
			.append(title).append(" TEXT NOT NULL,")
			.append(subtitle).append("  TEXT NOT NULL,")
			.append(articleImgUrl).append("  TEXT NOT NULL,")
			.append(offline_state).append("  TEXT NOT NULL,")
			.append(miniImgUrl).append("  TEXT NOT NULL, ")
			.append(commentNum).append("  TEXT NOT NULL, ")
			.append(loveNum).append("  TEXT NOT NULL, ")
			.append(label).append("  TEXT NOT NULL, ")
			.append(publishTime).append("  TEXT NOT NULL, ")
			.append(location).append("  TEXT NOT NULL, ")
			.append(urlOrigin).append("  TEXT NOT NULL, ")
			.append(articleOrigin).append("  TEXT NOT NULL, ")
			.append(scanNum).append("  TEXT NOT NULL, ")
			.append(outline).append(" TEXT NOT NULL, ")
			.append(time).append(" LONG NOT NULL)");

		return builder.toString();
	}
}
