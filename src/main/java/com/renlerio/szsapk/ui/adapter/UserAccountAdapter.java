/*
 * Shows saved user accounts from a database cursor, one UserAccountView per row. newView only
 * builds the view. bindView copies the uid, sid, head_photo_url, username and isvip columns of the
 * current row into a fresh UserInfo and passes it to the view.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renlerio.szsapk.view.UserAccountView;
import com.mivezo.lib.base_bean.UserInfo;

public class UserAccountAdapter extends CursorAdapter {

	public UserAccountAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		if (c != null) {
			if (v instanceof UserAccountView) {
				UserInfo userinfo = new UserInfo();
				// The cursor must carry all five columns, since getColumnIndex returns -1 for a
				// missing one and the read then fails.
				userinfo.uid = c.getInt(c.getColumnIndex("uid"));
				userinfo.sid = c.getString(c.getColumnIndex("sid"));
				userinfo.ico = c.getString(c
						.getColumnIndex("head_photo_url"));
				userinfo.username = c.getString(c
						.getColumnIndex("username"));
				userinfo.isvip = c.getInt(c.getColumnIndex("isvip"));

				((UserAccountView) v).refereshData(userinfo);
			}
		}

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup group) {
		UserAccountView view = new UserAccountView(context);
		return view;
	}

	@Override
	public Object getItem(int id) {
		// CursorAdapter moves the cursor to that position and returns the cursor itself, not a
		// UserInfo.
		return super.getItem(id);
	}
}
