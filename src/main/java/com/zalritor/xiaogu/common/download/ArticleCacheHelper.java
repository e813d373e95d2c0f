/*
 * Reads and writes the article cache table through the shared LoadDatabase instance built from the
 * application object. insert stamps each new row with the current clock, update overwrites every
 * column of the row with the same article_id, and updateState changes only offline_state. The
 * query methods turn cursor rows into ArticleFile objects through getArticleFile, and lists come
 * back newest first by saved time. DownloadManager calls isExist before insert, so one id is meant
 * to have a single row.
 */
package com.zalritor.xiaogu.common.download;

import static com.zalritor.xiaogu.common.download.ArticleCache.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalritor.xiaogu.common.MyApplication;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Article缓存存储
 */
public class ArticleCacheHelper {

	private static String TAG = "ArticleCacheHelper";

	/**
	 * Selectors for getArticlesByState: ALL applies no filter, UN_DONE keeps rows whose
	 * offline_state is 0, and DONE keeps rows whose offline_state is 1.
	 */
	private static final int ALL = 0;
	private static final int UN_DONE = 1;
	private static final int DONE = 2;

	/**
	 * Every call returns the same process-wide helper, which is created on the first call with the
	 * application context.
	 */
	private static LoadDatabase getDatabase() {
		return LoadDatabase.getInstance(MyApplication.getInstance());
	}

	/**
	 * 插入缓存数据
	 */
	public static void insert(ArticleFile articleFile, boolean isOffline) {
		// A null article is ignored and the database is not touched.
		if(articleFile == null) {
			return;
		}
		StringBuilder sql = new StringBuilder();
		// Builds eighteen column names and eighteen placeholders; placeholder n is filled by bind
		// index n below, so adding a column means changing the list, the placeholder count and the
		// bindings together.
		sql.append("INSERT INTO ").append(TABLE_NAME).append(" (")
			.append(article_id).append(", ")
			.append(articleType).append(", ")
			.append(content).append(", ")
			.append(title).append(", ")
			.append(subtitle).append(", ")
			.append(articleImgUrl).append(", ")
			.append(offline_state).append(", ")
			.append(miniImgUrl).append(", ")
			.append(commentNum).append(", ")
			.append(loveNum).append(", ")
			.append(label).append(", ")
			.append(publishTime).append(", ")
			.append(location).append(", ")
			.append(urlOrigin).append(", ")
			.append(articleOrigin).append(", ")
			.append(scanNum).append(", ")
			.append(outline).append(", ")

			.append(time).append(")")
			.append("VALUES")
			.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		SQLiteStatement insertStmt = db.compileStatement(sql.toString());
		// Android's bindString rejects a null value, so every string field of articleFile must be
		// set before it is inserted.
		try {
			insertStmt.clearBindings();
			//article_id,articleType,content,title,subtitle,articleImgUrl,offline_state
			//miniImgUrl,commentNum,loveNum,label,publishTime,location,urlOrigin,articleOrigin,scanNum,outline
			insertStmt.bindString(1, articleFile.article_id);
			insertStmt.bindString(2, articleFile.articleType);
			insertStmt.bindString(3,articleFile.content);
			insertStmt.bindString(4,articleFile.title);
			insertStmt.bindString(5,articleFile.subtitle);
			insertStmt.bindString(6,articleFile.articleImgUrl);
			insertStmt.bindString(7,articleFile.offline_state);
			insertStmt.bindString(8,articleFile.miniImgUrl);
			insertStmt.bindString(9,articleFile.commentNum);
			insertStmt.bindString(10,articleFile.loveNum);
			insertStmt.bindString(11,articleFile.label);
			insertStmt.bindString(12,articleFile.publishTime);
			insertStmt.bindString(13,articleFile.location);
			insertStmt.bindString(14,articleFile.urlOrigin);
			insertStmt.bindString(15,articleFile.articleOrigin);
			insertStmt.bindString(16,articleFile.scanNum);
			insertStmt.bindString(17,articleFile.outline);

			// The saved time comes from the clock, not from articleFile.time, so the newest insert
			// sorts first in getAll.
			insertStmt.bindLong(18, System.currentTimeMillis());
			insertStmt.executeInsert();
		} finally {
			// Closing in finally releases the compiled statement even if the insert throws.
			insertStmt.close();
		}
		L.d(TAG, "插入缓存");
	}

	/**
	 * 更新缓存数据
	 */

	public static void update(ArticleFile articleFile, boolean isOffline) {
		// A null article is ignored, as in insert.
		if(articleFile == null) {
			return;
		}
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put(article_id, articleFile.article_id);
		dataToInsert.put(articleType, articleFile.articleType);
		dataToInsert.put(content, articleFile.content);
		dataToInsert.put(title, articleFile.title);
		dataToInsert.put(subtitle, articleFile.subtitle);

		dataToInsert.put(articleImgUrl, articleFile.articleImgUrl);
		dataToInsert.put(offline_state, articleFile.offline_state);
		dataToInsert.put(miniImgUrl, articleFile.miniImgUrl);
		dataToInsert.put(commentNum, articleFile.commentNum);
		dataToInsert.put(loveNum, articleFile.loveNum);
		dataToInsert.put(label, articleFile.label);
		dataToInsert.put(publishTime, articleFile.publishTime);
		dataToInsert.put(location, articleFile.location);
		dataToInsert.put(urlOrigin, articleFile.urlOrigin);
		dataToInsert.put(articleOrigin, articleFile.articleOrigin);
		dataToInsert.put(scanNum, articleFile.scanNum);
		dataToInsert.put(outline, articleFile.outline);
		// Unlike insert, the stored time becomes the caller's value, so an update keeps the time
		// that was read back from the table rather than taking the current clock.
		dataToInsert.put(time, articleFile.time);


		StringBuilder where = new StringBuilder();
		where.append(article_id).append(" = ?");
		// Only rows whose article_id equals the given id change; if no row matches, nothing is
		// written.
		db.update(TABLE_NAME, dataToInsert, where.toString(), new String[]{String.valueOf(articleFile.article_id)});
		L.d(TAG,"更新缓存");
	}

	/**
	 * The id is written into the SQL as a number. SQLite applies the column's TEXT affinity to it,
	 * so a stored "42" matches 42, but a stored "042" would not.
	 */
	public static boolean isExist(long articleId) {
		boolean isExist = false;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
			.append(article_id).append(" = ").append(articleId);
		SQLiteDatabase db = getDatabase().getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
		// The row count is read before the cursor is closed; any count above zero means the
		// article exists.
		int count = cursor.getCount();
		cursor.close();
		if(count > 0) {
			L.d(TAG, "缓存存在");
			isExist = true;
		} else {
			L.d(TAG, "缓存不存在");
		}
		return isExist;
	}

	/**
	 * Changes only offline_state for the matching id and leaves every other column as it was.
	 */
	public static void updateState(String state,String article_id){
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		ContentValues values  = new ContentValues();
		values.put(ArticleCache.offline_state,state);
		db.update(TABLE_NAME,values,"article_id=?",new String[]{article_id});
	}
	/**
	 * 查询所有的缓存数据
	 */
	public static List<ArticleFile> getAll() {
		return getArticlesByState(ALL);
	}

	/**
	 * state should be one of ALL, UN_DONE or DONE; each case filters its rows and sorts them by
	 * time, newest first.
	 */
	private static List<ArticleFile> getArticlesByState(int state) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		switch (state) {
			case ALL:
				sql.append("SELECT * FROM ").append(TABLE_NAME).append(" ORDER BY ").append(time).append(" DESC ");
				break;
			case UN_DONE:
				sql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").
						append(offline_state).append(" = 0 ").append(" ORDER BY ").append(time).append(" DESC ");
				break;
			case DONE:
				sql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").
						append(offline_state).append(" = 1 ").append(" ORDER BY ").append(time).append(" DESC ");
				break;
		}
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
		List<ArticleFile> articleFileList = new ArrayList<ArticleFile>();
		// Walks the rows from first to last, so the list keeps the newest-first order.
		if(!cursor.isClosed() && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ArticleFile articleFile = getArticleFile(cursor);
				if(articleFile != null) {
					articleFileList.add(articleFile);
				}
				cursor.moveToNext();
			}
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(cursor.getCount() == 0){
			L.e(TAG,"当前缓存不存在，返回null");
		}else {
			L.e(TAG,"当前缓存存在, 成功返回");
		}
		// An empty table gives an empty list, not null.
		return articleFileList;
	}

	/**
	 * 根据id查询缓存
	 */
	public static ArticleFile get(long articleId) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(TABLE_NAME)
				.append(" WHERE ").append(article_id).append(" = ").append(articleId);
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
		ArticleFile articleFile = null;
		if(cursor.moveToFirst()) {
			articleFile = getArticleFile(cursor);
		}
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// When no row matched, the result is forced to null.
		if(cursor.getCount() == 0){
			L.e(TAG,"当前缓存不存在，返回null");
			articleFile=null;
		}else {
			L.e(TAG,"当前缓存存在, 成功返回");
		}
		return articleFile;
	}

	/**
	 * Looks each column up by name, so the order of columns in the table does not matter.
	 * downloadPercent has no column and stays 0.
	 */
	private static ArticleFile getArticleFile(Cursor cursor) {
		ArticleFile articleFile = null;
		if(cursor != null) {
			articleFile = new ArticleFile();
			//article_id, articleType, content, title, subtitle, articleImgUrl, offline_state
			//miniImgUrl, commentNum, loveNum, label, publishTime, location, urlOrigin, articleOrigin, scanNum, outline
			articleFile.article_id = cursor.getString(cursor.getColumnIndex(article_id));
			articleFile.articleType =  cursor.getString(cursor.getColumnIndex(articleType));
			articleFile.content =  cursor.getString(cursor.getColumnIndex(content));
			articleFile.title =  cursor.getString(cursor.getColumnIndex(title));
			articleFile.subtitle =  cursor.getString(cursor.getColumnIndex(subtitle));
			articleFile.articleImgUrl =  cursor.getString(cursor.getColumnIndex(articleImgUrl));
			articleFile.offline_state =  cursor.getString(cursor.getColumnIndex(offline_state));

			articleFile.miniImgUrl =  cursor.getString(cursor.getColumnIndex(miniImgUrl));
			articleFile.commentNum =  cursor.getString(cursor.getColumnIndex(commentNum));
			articleFile.loveNum =  cursor.getString(cursor.getColumnIndex(loveNum));
			articleFile.label =  cursor.getString(cursor.getColumnIndex(label));
			articleFile.publishTime =  cursor.getString(cursor.getColumnIndex(publishTime));
			articleFile.location =  cursor.getString(cursor.getColumnIndex(location));
			articleFile.urlOrigin =  cursor.getString(cursor.getColumnIndex(urlOrigin));
			articleFile.articleOrigin =  cursor.getString(cursor.getColumnIndex(articleOrigin));
			articleFile.scanNum =  cursor.getString(cursor.getColumnIndex(scanNum));
			articleFile.outline =  cursor.getString(cursor.getColumnIndex(outline));

			// time is read as a long to match the table's LONG column.
			articleFile.time =  cursor.getLong(cursor.getColumnIndex(time));
		}
		return articleFile;
	}


	/**
	 * 根据id删除缓存数据
	 */
	public static void delete(long articleId) {
		// Deletes by id using the same numeric comparison as isExist; an id that matches no row
		// deletes nothing.
		SQLiteDatabase db = getDatabase().getReadableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ")
			.append(article_id).append(" = ").append(articleId);
		db.execSQL(sql.toString());
		L.d(TAG, "删除缓存" + articleId);
	}

	/**
	 * 清空所有缓存
	 */
	public static void clear() {
		// Removes every row but keeps the table, so later inserts work without recreating it.
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(TABLE_NAME);
		db.execSQL(sql.toString());
		L.d(TAG, "清空所有缓存");
	}
}
