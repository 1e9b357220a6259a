/*
 * Opens the SQLite database that holds CPA install records and creates the installsofts table when
 * the database is first made. onUpgrade does nothing, so a version change keeps the existing table
 * as it is.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * CPA记录数据库：表installsofts（pkguri保存扣费地址，type 0已保存、1已启动）
 */
final class InstallSoftDbHelper extends SQLiteOpenHelper {

	InstallSoftDbHelper(Context context) {
		super(context, "adlib_installsofts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, and adid and type are integers; every other column is text.
		db.execSQL("create table installsofts(_id integer primary key autoincrement, pkguri text, pkgname text,"
				+ " time text, adid integer, type integer, downloaduri text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
