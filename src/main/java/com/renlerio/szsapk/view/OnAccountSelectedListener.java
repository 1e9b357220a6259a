/*
 * Callback for when an account's selection switch is toggled by the user.
 */
package com.renlerio.szsapk.view;

import com.mivezo.lib.base_bean.UserInfo;

public interface OnAccountSelectedListener {
	public void onAccountSelected(UserInfo userInfo, boolean isChecked);
}
