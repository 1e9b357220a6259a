/*
 * Holds a lazily created shared instance with two jobs: opening the server-picker dialog and
 * starting the record query screen. showServerDialog reuses the dialog fragment found under the
 * "servers_dialog" tag, or makes a new one. toQueryPlay packs the server and game details into an
 * Intent for WebViewOverlayActivity.
 */
package com.renlerio.szsapk.manage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;
import com.renlerio.szsapk.ui.more.WebViewOverlayActivity;

public class AppManager {

	public static AppManager instance;
	private Fragment serversDialog;
	public boolean loadServerOver = false;

	/**
	 * Not synchronized, so the first calls must come from one thread to end up with a single
	 * instance.
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public AppManager() {
	}

	public void showServerDialog(final FragmentManager fm,
			final ServersDialogFragment.ServerOnItemClick serverSelecteListener) {
		serversDialog = fm.findFragmentByTag("servers_dialog");
		if (serversDialog == null) {
			serversDialog = new ServersDialogFragment();
		}
		// Showing only when the fragment is not yet added stops a second call from adding it
		// twice. The listener below is still set on every call, so the newest caller's listener
		// wins.
		if (!serversDialog.isAdded())
			((ServersDialogFragment) serversDialog).show(fm,
				"servers_dialog");

		((ServersDialogFragment) serversDialog)
				.setOnSelectListener(serverSelecteListener);
	}

	// 跳转到查询用户战绩界面
	public void toQueryPlay(final Context context, final String serverName,
			final String serverNum, final String gameId) {
		Intent playIntent = new Intent(context, WebViewOverlayActivity.class);

		playIntent.putExtra(INTENT.TYPE.name(), INTENT.SELECT_PLAY);
		playIntent.putExtra(INTENT.SERVER_NAME.name(), serverName);
		playIntent.putExtra(INTENT.SERVER_NUM.name(), serverNum);
		playIntent.putExtra(INTENT.GAME_ID.name(), gameId);
		context.startActivity(playIntent);
	}
}
