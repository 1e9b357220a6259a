/*
 * Opens the account database and creates its one account table the first time the database file is
 * made.
 */
package com.mivezo.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivezo.lib.baseenum.DBEnum;

/**
 * 账号数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database and calls onUpgrade
	 * when this one is higher.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DBEnum.DB_NAME.str, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBManager inserts by position: _id, sid, uid, username, head_photo_url, isvip.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBEnum.TABLE_ACCOUNT.str
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, uid INTEGER,"
				+ " username TEXT, head_photo_url TEXT, isvip INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
