/*
 * Loads the stored account rows as a Cursor on the CursorLoader background thread, calling
 * DBManager.getDB before queryAccount.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.mivezo.lib.database.DBManager;

public class AccountLoader extends CursorLoader {
    DBManager dbManager;

    public AccountLoader(Context context) {
        super(context);
        dbManager = new DBManager(context);
    }

    @Override
    public Cursor loadInBackground() {
        dbManager.getDB();
        return dbManager.queryAccount();
    }
}
