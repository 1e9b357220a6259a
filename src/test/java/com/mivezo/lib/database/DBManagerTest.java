/*
 * Checks that DBManager's saved-account table keeps one row per uid. Inserting a known uid again
 * updates that row rather than adding one, and queryAccount returns the rows in the order their
 * uids were first inserted, with every stored column.
 */
package com.mivezo.lib.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.mivezo.lib.base_bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * sid and ico are derived from the uid, so each column assertion below can be traced back to
     * the uid it came from.
     */
    private static UserInfo user(int uid, String name, int isvip) {
        UserInfo info = new UserInfo();
        info.uid = uid;
        info.sid = "sid" + uid;
        info.username = name;
        info.ico = "http://img/" + uid + ".png";
        info.isvip = isvip;
        return info;
    }

    @Test
    public void savedAccountsInsertUpdateByUidAndQuery() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.getDB();
        db.insertOrUpdate(user(7, "提莫", 0));
        db.insertOrUpdate(user(9, "盖伦", 0));
        // Same uid 7 with a new name and isvip 1. The count of 2 below shows that this replaced
        // the first row rather than adding a third.
        db.insertOrUpdate(user(7, "提莫队长", 1));

        Cursor c = db.queryAccount();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getInt(c.getColumnIndex("uid")));
        assertEquals("sid7", c.getString(c.getColumnIndex("sid")));
        assertEquals("提莫队长", c.getString(c.getColumnIndex("username")));
        assertEquals("http://img/7.png", c.getString(c.getColumnIndex("head_photo_url")));
        assertEquals(1, c.getInt(c.getColumnIndex("isvip")));
        c.moveToNext();
        assertEquals("盖伦", c.getString(c.getColumnIndex("username")));
        c.close();
        db.close();
    }
}
