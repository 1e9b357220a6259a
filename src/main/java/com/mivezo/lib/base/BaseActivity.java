package com.mivezo.lib.base;

import android.app.Activity;

/**
 * 不带广告和ActionBar的Activity基类
 */
public class BaseActivity extends Activity {
}
