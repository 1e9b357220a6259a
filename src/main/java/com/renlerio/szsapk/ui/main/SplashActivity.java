/*
 * Shows a bundled splash image, starts loading server data in the background, then moves on to
 * MainActivity, optionally after a rotating start ad. With the ad switched off it waits two
 * seconds; otherwise loadStartAD fetches ad entries, picks the next one in turn, and displayADRun
 * loads its image 1.5 seconds later. Every failure, and the three-second timer after a loaded ad,
 * ends in errorToNext(null), which opens MainActivity and finishes. Tapping the ad sets openAD and
 * opens its link instead, and onResume moves on once the user returns.
 */
package com.renlerio.szsapk.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renlerio.szsapk.AppApplication;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.LoadServersAsync;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.SharedDataUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/** 启动页，广告**/
public class SplashActivity extends Activity implements ImageLoadingListener,
		View.OnClickListener {
	/**
	 * Set once the ad link is opened; it keeps adRun from moving on and makes onResume finish the
	 * splash on return.
	 */
	private boolean openAD = false;
	ImageView iv;
	private String picUrl, picName, adURL;
	ImageLoader imageLoader;
	RequestQueue queue;
	private int screenWidth, screenHeight;
	private SharedDataUtils sdu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		iv = (ImageView) findViewById(R.id.splash_iv);
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("assets://splash.png", iv);
		queue = Volley.newRequestQueue(getApplicationContext());
		DeviceInfo device = DeviceInfo.getInstance();
		device.getWH();
		screenWidth = device.screenW;
		screenHeight = device.screenH;
		initServers();
		if (AppApplication.ADEnum.START_AD.show) {
			loadStartAD();
			queue.start();
		} else {
			handler.postDelayed(nextRun, 2000);
		}
	}

	/** 异步加载区服数据**/
	@SuppressLint("NewApi")
	private void initServers() {
		// On Honeycomb and later the thread pool executor lets this task run in parallel with
		// other AsyncTasks; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new LoadServersAsync().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			new LoadServersAsync().execute(new Void[0]);
	}

	Handler handler = new Handler();
	Runnable adRun = new Runnable() {
		@Override
		public void run() {
			if (openAD)
				return;
			errorToNext(null);
		}

	};
	Runnable nextRun = new Runnable() {
		@Override
		public void run() {
			errorToNext(null);
		}

	};
	Runnable displayADRun = new Runnable() {
		@Override
		public void run() {
			imageLoader.displayImage(picUrl, iv, SplashActivity.this);
		}

	};

	private void loadStartAD() {
		JsonObjRequest request = new JsonObjRequest(HttpUtils.initAPIURL(String
				.format("Portal/p_open_ad/width/%s/height/%s", screenWidth,
						screenHeight)), new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				if (response == null) {
					errorToNext(null);
					return;
				}
				try {
					JsonArray adArray = response.getAsJsonArray("node");
					sdu = SharedDataUtils.getInstance();
					// The index persists across launches, so a stored 0 shows entry 1 first; with
					// three entries a stored 2 becomes 3, wraps to 0, and 0 is saved for next
					// time.
					int adIndex = sdu.sharesPre.getInt("ad_index", 0);
					adIndex += 1;
					if (adIndex >= adArray.size())
						adIndex = 0;
					sdu.sharesPre.edit().putInt("ad_index", adIndex).commit();
					// With an empty array the index wraps to 0 and get throws, which the catch
					// turns into moving on to MainActivity.
					JsonObject adObj = adArray.get(adIndex).getAsJsonObject();
					showAD(adObj);
				} catch (Exception e) {
					errorToNext(null);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				errorToNext(null);
			}
		});
		queue.add(request);
	}

	/**
	 * A null or empty value opens MainActivity and ends the splash; a URL opens a VIEW intent and
	 * keeps the splash alive so it can continue when the user comes back.
	 */
	private void errorToNext(String adUrl) {
		if (TextUtils.isEmpty(adUrl)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(adUrl);
			intent.setData(content_url);
			startActivity(intent);
		}

	}

	private void showAD(JsonObject adObj) {
		picUrl = adObj.get("image").getAsString();
		adURL = adObj.get("url").getAsString();
		// picName is the text after the last slash, so a URL ending in /ad/open1.png gives
		// open1.png; with no slash the index is -1 and the whole string is kept.
		int index = picUrl.lastIndexOf("/");
		picName = picUrl.substring(index + 1, picUrl.length());
		handler.postDelayed(displayADRun, 1500);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		errorToNext(null);

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The image becomes clickable only after it has loaded, and adRun gives the user three
		// seconds to tap before moving on.
		iv.setOnClickListener(this);
		handler.postDelayed(adRun, 3000);

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		errorToNext(null);
	}

	@Override
	public void onClick(View v) {
		// Disabling the view blocks a second tap from launching the target twice.
		v.setEnabled(false);
		if (TextUtils.isEmpty(adURL))
			errorToNext(null);
		else {
			openAD = true;
			errorToNext(adURL);
		}

	}

	@Override
	protected void onRestart() {
		// Coming back from the ad's browser, onResume opens the next screen.
		if (!openAD)
			errorToNext(null);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Pending timers are removed so none fire while stopped; if the ad was not tapped,
		// onRestart moves on instead.
		handler.removeCallbacks(adRun);
		handler.removeCallbacks(displayADRun);
		handler.removeCallbacks(nextRun);
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (openAD)
			errorToNext(null);
		super.onResume();
	}

}
