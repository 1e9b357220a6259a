package com.jalvatia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 固定横幅：关屏时停止刷新，亮屏或解锁后继续
 */
final class FixedAdScreenReceiver extends BroadcastReceiver {
	final FixedAdView view;

	FixedAdScreenReceiver(FixedAdView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off clears every pending callback and message on the handler, including the
		// scheduled refresh. Any other broadcast restarts the refresh unless the view is
		// destroyed.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			view.handler.removeCallbacksAndMessages(null);
		} else if (!view.destroyed) {
			view.scheduleRefresh(view.displayInterval, false);
		}
	}
}
