/*
 * Keeps records of promoted app installs in the installsofts SQLite table so that fee requests can
 * be matched to them later. Each record holds a fee URI, package name, yyyy-MM-dd date, ad id,
 * type flag and download URI; the type is 0 when saved and 1 after updateType. Reads go through
 * queryWithArgs and parseEntity, and writes through executeWithTransaction. Each call opens the
 * database and closes it afterwards, and the database field holds the open handle in between. The
 * three-day window compares the stored date strings with the date three days ago, which works
 * because this text format sorts in date order.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 数据存储类 处理数据的插入、查询、删除
 */
public final class InstallSoftDao {

	private InstallSoftDbHelper dbHelper = null;
	private String tag = "CpaBusiness";
	private SQLiteDatabase database = null;

	protected InstallSoftDao(Context context) {
		dbHelper = new InstallSoftDbHelper(context);
	}

	/**
	 * Opens the database and runs a parameterised query, returning null if opening or querying
	 * fails. On success the handle stays open, so the caller must close the cursor and call
	 * closeDatabase, as parseEntity and the count checks do.
	 */
	private Cursor queryWithArgs(String sql, String[] paramas) {
		AdUtils.logWarn(tag, "doDBByStrParams(String sql, String params[]) : sql :"
				+ sql);
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			if (database != null)
				cursor = database.rawQuery(sql, paramas);
		} catch (Exception e) {
			e.printStackTrace();
			closeDatabase();
		}
		return cursor;
	}

	/**
	 * Takes the last row of the result, not the first: moveToNext confirms there is at least one
	 * row, then moveToLast jumps to the end. Returns null for a null cursor or an empty result.
	 * For any non-null cursor, it closes both the cursor and the database.
	 */
	private InstallSoftEntity parseEntity(Cursor cursor) {
		InstallSoftEntity entity = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.moveToLast();
				entity = new InstallSoftEntity();
				entity.setFeeUri(cursor.getString(cursor.getColumnIndex("pkguri")));
				entity.setPkgName(cursor.getString(cursor
						.getColumnIndex("pkgname")));
				entity.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				entity.setAdid(cursor.getInt(cursor.getColumnIndex("adid")));
				entity.setDownloadUri(cursor.getString(cursor.getColumnIndex("downloaduri")));
			}
			cursor.close();
			closeDatabase();
		}
		return entity;
	}
	
	/**
	 * Returns today's date minus i days as yyyy-MM-dd text: i=0 gives today and i=3 gives the date
	 * three days back. In this format, string order matches date order.
	 */
	private static String formatDateDaysAgo(int i) {
		String getDate = "";
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -i);
		Date date = calendar.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		getDate = format.format(date);
		return getDate;
	}
	
	
	/**
	 * Runs one write statement in its own transaction and then closes the database. Errors are
	 * printed and swallowed, so callers get no sign of failure. setTransactionSuccessful is
	 * reached only if execSQL succeeds; otherwise endTransaction rolls the change back.
	 */
	private void executeWithTransaction(String sql, Object[] params) {
		try {
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				database.beginTransaction();
				database.execSQL(sql, params);
				// The log reads params[0], and every caller here passes a non-empty array.
				AdUtils.logInfo(tag, new StringBuilder("doDb")
						.append("sql: ").append(sql)
						.append("./n").append("params[0] :").append(params[0])
						.toString());
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
			database = null;
		}
	}
	
	/**
	 * Closes and clears the shared handle, and does nothing when it is already null.
	 */
	private void closeDatabase() {
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database = null;
			}
		}
	}

	/**
	 * 获取没有服务器请求过的记录
	 * 
	 * @return 结果集
	 */
	protected final InstallSoftEntity findPendingRequestSoft() {
		AdUtils.logWarn(tag, "getNotRequestServerSoft");
		// "time > ?" is strict, unlike the ">=" used elsewhere, so a record dated exactly three
		// days ago is left out here. The query returns only type-1 records, the lowest _id first,
		// one row at most.
		String sql = "select * from installsofts where time >? and type=? order by _id limit 0,1";
		String params[] = { String.valueOf(formatDateDaysAgo(3)), "1" };
		return parseEntity(queryWithArgs(sql, params));
	}

	/**
	 * 根据包名查找记录
	 * 
	 * @param pkname
	 * @return 结果集
	 */
	protected final InstallSoftEntity findByPackageName(String pkname) {
		// All matching rows are read, and parseEntity keeps the last one returned.
		String sql = "select * from installsofts where pkgname = ?";
		String params[] = { pkname };
		return parseEntity(queryWithArgs(sql, params));
	}

	/**
	 * 根据包名、adid和type查找记录
	 * 
	 * @return 结果集
	 */
	protected final InstallSoftEntity findByPackageAdType(String pkgName, String adid, String type) {
		String sql = "select * from installsofts where pkgname = ? and adid = ? and type = ?";
		String params[] = { pkgName, adid, type };
		return parseEntity(queryWithArgs(sql, params));
	}

	/**
	 * 将记录的type置为1
	 */
	protected final void updateType(InstallSoftEntity entity) {
		AdUtils.logWarn(tag, "update(AllInstallSoftsEntity entity)");
		Object[] params = { 1, entity.getPkgName(), entity.getAdid(),
				entity.getDownloadUri() };
		AdUtils.logWarn(tag, "updateType(Object[] params)");
		// Sets type to 1 on every record that matches the package, ad id and download URI.
		executeWithTransaction("update installsofts set type=? where pkgname= ? and adid = ? and downloaduri = ?", params);
	}
	

	/**
	 * 填充信息 选取当前时间的
	 * 
	 * @param feeuri
	 * @param pkgName
	 * @param adid
	 */
	protected final void saveCord(String feeuri, String pkgName, int adid, String downloadUri) {
		AdUtils.logWarn(tag,
				"insert(String feeuri,String pkgName,String adid,String downloadUri)");
		// Null or empty package names are ignored.
		if (pkgName != null && !"".equals(pkgName)) {
			boolean flag = false;
			String sadid = adid + "";
			AdUtils.logWarn(tag, "checkCordExist(String pkname, String adid ,String path)");
			// Counts matching records dated on or after the day three days ago.
			String sql = "select count(1) from installsofts where time >=? and pkgname = ? and adid = ? and downloaduri = ?";
			String params[] = { String.valueOf(formatDateDaysAgo(3)), pkgName, sadid, downloadUri };
			Cursor cursor = queryWithArgs(sql, params);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					cursor.moveToFirst();
					flag = cursor.getInt(0) > 0 ? true : false;
				}
				cursor.close();
				closeDatabase();
			}
			// An existing recent record just has its date moved to today; otherwise a new type-0
			// row is inserted. For example, saving the same package, ad and URI two days after the
			// first save updates that row rather than adding a second. The update leaves feeuri
			// untouched, so the fee URI from the first save stays.
			if (flag) {
				Object[] params2 = { formatDateDaysAgo(0), pkgName, adid, downloadUri };
				AdUtils.logWarn(tag,
						"updateCord(Object[] params)");
				executeWithTransaction("update installsofts set time=? where pkgname =? and adid = ? and downloaduri = ?", params2);
			} else {
				Object[] params2 = { feeuri, pkgName, formatDateDaysAgo(0), adid, 0, downloadUri };
				AdUtils.logWarn(tag,
						"addCord(Object[] params)");
				executeWithTransaction("insert into installsofts(pkguri,pkgname,time,adid,type ,downloaduri) values(?,?,?,?,?,?)", params2);
			}

		}
	}

	/**
	 * 清除过期3天的数据
	 */
	protected final void clearExpired() {
		AdUtils.logWarn(tag, "clear(int day)");
		// Deletes only records dated strictly before three days ago, so a record dated exactly
		// three days back is kept.
		executeWithTransaction("delete from installsofts where time <?", new Object[] {formatDateDaysAgo(3)});
	}

	/**
	 * 删除 type=1 的记录
	 * 
	 * @param pkgName
	 */
	protected final void deleteInstallSoft(String pkgName, String adid, String downloaduri) {
		AdUtils.logWarn(tag, "deleteInstallsoft(String packageName, String adid ,String downloaduri)");
		// Only type-1 rows are deleted, and only those matching the package, ad id and download
		// URI.
		executeWithTransaction("delete from installsofts where pkgname=? and adid = ? and type = ? and downloaduri =?", new Object[] {pkgName, adid, 1, downloaduri});
	}

	/**
	 * 检查指定包名最近3天内的记录是否存在
	 */
	protected final boolean hasRecentCord(String pkname) {
		AdUtils.logWarn(tag, "checkCordExist(String pkname)");
		boolean flag = false;
		// Any record for the package dated within the window counts, whatever its type or ad id.
		String sql = "select count(1) from installsofts where time >=? and pkgname = ?";
		String params[] = { String.valueOf(formatDateDaysAgo(3)), pkname };
		Cursor cursor = queryWithArgs(sql, params);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.moveToFirst();
				flag = cursor.getInt(0) > 0 ? true : false;
			}
			cursor.close();
			closeDatabase();
		}

		return flag;
	}
}
