/*
 * Static helpers used at start-up and for each request. check refuses to run without network
 * permissions, createAuthToken and md5 build lowercase hex MD5 digests, and the remaining methods
 * read the screen size and which activity is in front.
 */
package com.jalvatia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.security.MessageDigest;
import java.util.List;

/**
 * 启动检查、请求令牌与屏幕、前台判断
 */
public class AuthUtils {

	/** SDK需要的权限缺少时不能启动 */
	public static void check(Context context) {
		// Stops at the first permission that is not granted, so the exception names only that one.
		for (String permission : new String[] { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" }) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				throw new IllegalStateException("JalvaTia needs the permission " + permission + " in AndroidManifest.xml");
			}
		}
	}

	/** 请求令牌：appId、cookie id与时间的MD5 */
	public static String createAuthToken(String appId, String cookieId, String timeMs) {
		// The fields are joined with colons before hashing; for example, appId a, cookie c and
		// time 5 hash the text a:c:5.
		return md5(appId + ":" + cookieId + ":" + timeMs);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x turns each signed byte into two hex digits, giving a 32-character result.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure yields an empty string instead of throwing.
			return "";
		}
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 屏幕宽度可放下728dp的横幅 */
	public static boolean isLargeScreen(Context context) {
		return context.getResources().getConfiguration().screenWidthDp >= 728;
	}

	public static boolean isActivityOnTop(Activity activity, ComponentName component) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.equals(component);
		}
		// Used when the task list is unavailable or has no top activity; it then compares this
		// activity's own component and requires window focus.
		return activity.getComponentName().equals(component) && activity.hasWindowFocus();
	}
}
