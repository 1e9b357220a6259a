/*
 * Single no-argument callback; InfoRequestCallback calls it after handling the app info reply.
 */
package com.jalvatia.listener;

/**
 * 开关、应用信息更新完成
 */
public interface SwitchListener {
	void onSwitched();
}
