/*
 * Activity base class that places every content layout inside a BaseLayout, which adds a bottom ad
 * area, and turns on the home-as-up action bar button. It lazily fetches the BaseUIManager
 * singleton for toasts and progress dialogs, and keeps one cached progress dialog per activity.
 * onResume and onPause open and close a Frontia page-view record, so each visit is logged between
 * those two calls.
 */
package com.mivezo.lib.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.baidu.frontia.Frontia;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.utils.ProgressDialogFragment;

public class BaseFragmentActivity extends ActionBarActivity {

	private BaseUIManager baseUiManag;
	private ProgressDialogFragment progressDialog;

	@Override
	public void setContentView(int layoutResID) {
		// Routes the standard setContentView through the ad-enabled path, so any layout set this
		// way gets the ad area unless the two-argument form is called with false.
		setContentView(layoutResID, true);
	}

	public void setContentView(int layoutResID, boolean showAD) {
		super.setContentView(new BaseLayout(this, layoutResID, showAD));
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes the activity; every item is reported as handled
		// because true is always returned.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 显示消息，不阻塞
	 * 
	 * @param msg
	 *            ：要显示的消息文字内容
	 */
	public void showToast(String msg) {
		if (baseUiManag == null) {
			baseUiManag = BaseUIManager.getInstance();
		}
		baseUiManag.showToast(msg);
	}

	/**
	 * 显示消息，不阻塞
	 * 
	 * @param strResId
	 *            ：要显示的消息文字内容所在的String资源ID
	 */
	public void showToast(int strResId) {
		if (baseUiManag == null) {
			baseUiManag = BaseUIManager.getInstance();
		}
		baseUiManag.showToast(strResId);
	}

	/** 得到一个进度框DialogFragment */
	public DialogFragment getProgressDialog(String msg) {
		if (progressDialog == null) {
			if (baseUiManag == null) {
				baseUiManag = BaseUIManager.getInstance();
			}
			// The dialog is created once; later calls return the same instance and ignore their
			// msg argument.
			progressDialog = (ProgressDialogFragment) baseUiManag
					.getProgressDialog(this.getSupportFragmentManager(), msg);
		}
		return progressDialog;
	}

	/** 移除进度框DialogFragment */
	public void dismissProgress() {
		// Only a visible dialog is dismissed; state loss is allowed, so this can run after the
		// activity has saved its state.
		if (progressDialog != null && progressDialog.isVisible()) {
			progressDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		Frontia.getStatistics().pageviewStart(this, this.getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		Frontia.getStatistics().pageviewEnd(this, null);
		super.onPause();
	}

}
