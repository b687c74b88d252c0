package com.evdarex.as.seller.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdarex.as.seller.bo.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：保存在应用的数据库中，同一关键字只留最近一次，最新的在前。每次读写后关闭数据库
 */
public class SearchHistoryDao {
	private static final String DB_NAME = "seller.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "search_history";

	private final DbHelper helper;

	public SearchHistoryDao(Context context) {
		helper = new DbHelper(context.getApplicationContext());
	}

	/** 记录一次搜索：先删去同一关键字的旧记录，再插入 */
	public void insertSearchHistory(SearchHistoryInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + TABLE + " WHERE key_words = ?", new Object[] { info.keyWords });
			db.execSQL("INSERT INTO " + TABLE + " (key_words, search_time) VALUES (?, ?)",
					new Object[] { info.keyWords, info.searchTime });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/** 全部搜索记录，最新的在前；没有记录时为空列表 */
	public List<SearchHistoryInfo> querySearchHistory() {
		List<SearchHistoryInfo> list = new ArrayList<SearchHistoryInfo>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT id, key_words, search_time FROM " + TABLE + " ORDER BY id DESC", null);
		try {
			while (cursor.moveToNext()) {
				SearchHistoryInfo info = new SearchHistoryInfo();
				info.id = cursor.getLong(0);
				info.keyWords = cursor.getString(1);
				info.searchTime = cursor.getString(2);
				list.add(info);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return list;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, key_words TEXT NOT NULL, search_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
