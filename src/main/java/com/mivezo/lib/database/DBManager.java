/*
 * Account table access over a DBHelper. getDB must be called before any other method, because it
 * is the only place db is assigned. insertOrUpdate looks for an existing row by uid and either
 * updates it or inserts a new one.
 */
package com.mivezo.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.baseenum.DBEnum;

public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * add account
	 * 
	 * @param userinfo
	 */
	public void addAccount(UserInfo userinfo) {
		// The transaction commits only if setTransactionSuccessful is reached; if execSQL throws,
		// endTransaction rolls it back.
		db.beginTransaction(); // 开始事务
		try {

			// The insert is positional: null for the first column, then sid, uid, username, ico
			// and isvip, so it depends on the table's column order.
			db.execSQL("insert into " + DBEnum.TABLE_ACCOUNT.str
					+ " values(null,?,?,?,?,?)",
					new Object[] { userinfo.sid, userinfo.uid, userinfo.username,
							userinfo.ico, userinfo.isvip });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
		
	}

	/**
	 * query all accounts, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryAccount() {
		return db.query(DBEnum.TABLE_ACCOUNT.str, null, null, null, null, null,
				null);
	}
	
	/**如果已经存在就更新，否则就插入*/
	public void insertOrUpdate( UserInfo userinfo ) {
		Cursor cursor = db.query(DBEnum.TABLE_ACCOUNT.str, new String[]{"_id", "uid"}, "uid=?", new String[] {String.valueOf(userinfo.uid) }, null, null, null);
		// One or more rows with this uid means update, so an existing account is not inserted
		// again.
		if (cursor != null && cursor.getCount()>0) {
			cursor.close();
			update( userinfo );
		}else {
			if (cursor != null) {
				cursor.close();
			}
			addAccount( userinfo );
		}
		
	}
	
	private void update( UserInfo userinfo ) {
		ContentValues cv = new ContentValues(5);
		cv.put("uid", userinfo.uid);
		cv.put("sid", userinfo.sid);
		cv.put("username", userinfo.username);
		// The ico field is stored in the head_photo_url column.
		cv.put("head_photo_url", userinfo.ico);
		cv.put("isvip", userinfo.isvip);
		db.update(DBEnum.TABLE_ACCOUNT.str, cv, "uid=?", new String[] { String.valueOf(userinfo.uid) });
	}

	/**
	 * close database
	 */
	public void close() {
		dbHelper.close();
	}
	
	public SQLiteDatabase getDB() {
		db = dbHelper.getWritableDatabase();
		return db;
	}
}
