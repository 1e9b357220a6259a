/*
 * Keeps the logged-in user's session in a process-wide singleton and mirrors it to shared
 * preferences as one string under the "user_info" key. getUserInfo reads that string, parses it
 * with Gson and passes it to pareseUserInfo. pareseUserInfo copies the fields into memory, sets
 * the VIP flag here and in AppConfig, and writes the string back; when given a Context it also
 * stores the user in the database. loginOut reverses this.
 */
package com.renlerio.szsapk.manage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renlerio.szsapk.bean.UserSpaceInfo;
import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.database.DBManager;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.utils.SharedDataUtils;

public class UserManager {

	public static UserManager userManager;
	public String sid, gameRoom, userName, icoURL;
	public int uid;

	// 用户是否VIP
	public boolean isVIP = false;

	// 用户在个人空间中的信息
	public UserSpaceInfo userSpaceInfo;

	private SharedDataUtils shareDataUtils;
	// 用户是否已更换账号
	public boolean changeAccount = false;

	public enum USER {
		USERINFO("user_info"), SID("user_sid"), UID("user_uid"), ISVIP(
				"user_vip"), ALL_USER("all_user");
		private final String value;

		private USER(final String value) {
			this.value = value;
		}

	}

	public UserManager() {
		if (shareDataUtils == null) {
			shareDataUtils = SharedDataUtils.getInstance();
		}
	}

	public synchronized static UserManager getInstance() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	public boolean isVIP() {
		return isVIP;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Clears the in-memory session, the VIP flag with its ad switch, and stores null in place of
	 * the saved user; icoURL is left unchanged.
	 */
	public synchronized boolean loginOut() {
		sid = null;
		uid = 0;
		userName = null;
		isVIP = false;
		AppConfig.getInstance().isVip = false;
		return saveUserInfo(null);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded. Passing null stores
	 * null under the key, which getUserInfo treats like an absent user.
	 */
	public synchronized boolean saveUserInfo(String user) {
		return shareDataUtils.editor.putString(USER.USERINFO.value, user)
				.commit();
	}

	/**
	 * Returns null when nothing, or an empty string, is stored. Reading a stored user also
	 * refreshes the in-memory fields as a side effect.
	 */
	public synchronized UserInfo getUserInfo() {
		String userinfo = shareDataUtils.sharesPre.getString(
				USER.USERINFO.value, null);
		UserInfo user = null;
		if (!TextUtils.isEmpty(userinfo)) {
			Gson gson = new Gson();
			user = gson.fromJson(userinfo, UserInfo.class);
			pareseUserInfo(user);
		}

		return user;
	}

	// 解析userinfo
	synchronized
	public void pareseUserInfo(UserInfo userinfo) {
		pareseUserInfo(null, userinfo);
	}

	public void pareseUserInfo(Context context, UserInfo userinfo) {
		// A null user or an empty sid leaves every field untouched, so a half-filled record cannot
		// overwrite a live session.
		if (userinfo != null && !TextUtils.isEmpty(userinfo.sid)) {
			sid = userinfo.sid;
			uid = userinfo.uid;
			icoURL = userinfo.ico;
			userName = userinfo.username;
			gameRoom = userinfo.friendGameServer;
			// Only isvip 1 counts as VIP; 0, 2 or any other value clears both flags.
			switch (userinfo.isvip) {
			case 1// vip
			:
				AppConfig.getInstance().isVip = true;
				isVIP = true;
				break;
			default:
				AppConfig.getInstance().isVip = false;
				isVIP = false;
				break;
			}
			// getUserInfo later feeds this string to Gson, so the round trip relies on
			// UserInfo.toString producing JSON.
			saveUserInfo(userinfo.toString());
			if (context != null) {
				// 保存到数据库中
				DBManager dm = new DBManager(context.getApplicationContext());
				dm.getDB(); // 得到数据库
				dm.insertOrUpdate(userinfo);
				dm.close(); // 关闭数据库
			}

		}
	}
}
