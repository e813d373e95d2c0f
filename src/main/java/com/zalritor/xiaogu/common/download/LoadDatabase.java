/*
 * Opens the cache database file through a single shared instance and creates the one article table
 * from ArticleCache's statement the first time the file is opened. onUpgrade only logs, so raising
 * the version leaves existing tables and rows as they are.
 */
package com.zalritor.xiaogu.common.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nostra13.universalimageloader.utils.L;

public class LoadDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "grain_cache.db";

    private static int DATABASE_VERSION = 1;

    private String TAG = getClass().getName();

    public LoadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static LoadDatabase grainDatabase;
    /**
     * The context passed on the first call is kept; contexts passed on later calls are ignored.
     */
    public static LoadDatabase getInstance(Context context) {
        if(grainDatabase == null) {
            grainDatabase = new LoadDatabase(context);
        }
        return grainDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        L.d(TAG, "database-onCreate");
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        L.d(TAG, "database-onUpgrade");
    }

    private void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(new ArticleCache().getCreateTableStatement());
    }

}
