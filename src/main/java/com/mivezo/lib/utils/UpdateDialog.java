/*
 * Shows an update prompt built from a JSON object and, when the user starts, downloads one or two
 * APKs and installs them. getUpdateFrag stores the JSON as a string argument, onCreate parses it
 * back and works out the dialog size, and onResume applies that size to the window.
 * onActivityCreated sets the checkbox from the network type and hides it when the app named by
 * AppEnum.XS_LOL_NAME is installed. startDownload always fetches the "apk" URL and, if the box is
 * checked, also AppEnum.XS_LOL_APK_URL, giving each download its own ProgressView. installApk
 * orders the installs through the shared lolOver flag and apkArray.
 */
package com.mivezo.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivezo.lib.DownloadListener;
import com.mivezo.lib.R;
import com.mivezo.lib.baseenum.AppEnum;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.request.DownloadAsync;
import com.mivezo.lib.view.ProgressView;

import java.io.File;
import java.util.Map;

public class UpdateDialog extends DialogFragment {
	Activity activity;
	public String url;
	private JsonObject updateInfo;

	private TextView infoTV;
	private Button startBtn, cancelBtn;
	private CheckBox lolCB;
	private ProgressView pbView1, pbView2;
	View lolAppView;

	int dialogHeight, dialogWidth;
	private BaseAppManager baseAppManager;

	private File selftAPK;
	/**
	 * True while no second download is pending; startDownload sets it false when it creates the
	 * checkbox download, and that download's finish handler sets it back to true.
	 */
	private boolean lolOver = true;
	/**
	 * Holds finished files keyed by tag ("self" or "lol") while lolOver is false, so they can be
	 * installed once the checkbox download completes.
	 */
	private ArrayMap<String, File> apkArray = new ArrayMap<String, File>(2);

	int countAPK = 1;

	public static UpdateDialog getUpdateFrag(JsonObject updateInfo) {
		UpdateDialog frag = new UpdateDialog();
		Bundle bd = new Bundle();
		// The JSON goes in as text so it survives in the arguments Bundle when the fragment is
		// re-created.
		bd.putString("data", String.valueOf(updateInfo));
		frag.setArguments(bd);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String dataString = getArguments().getString("data");
		// With empty data, updateInfo, baseAppManager and both dialog sizes keep their default
		// values.
		if (!TextUtils.isEmpty(dataString)) {
			updateInfo = new JsonParser().parse(dataString).getAsJsonObject();
			DeviceInfo device = DeviceInfo.getInstance();
			// getWH is called before screenW and screenH are read.
			device.getWH();
			// Example: a 1080x1920 screen gives an 864x1536 dialog, which onResume applies.
			dialogWidth = device.screenW * 4 / 5;
			dialogHeight = device.screenH * 4 / 5;

			baseAppManager = BaseAppManager.getInstance();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_updata_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		infoTV = (TextView) view.findViewById(R.id.base_update_info_tv);

		pbView1 = (ProgressView) view.findViewById(R.id.base_update_pb_view_1);
		pbView2 = (ProgressView) view.findViewById(R.id.base_update_pb_view_2);

		startBtn = (Button) view.findViewById(R.id.base_update_start_btn);
		cancelBtn = (Button) view.findViewById(R.id.base_update_cancel_btn);
		lolCB = (CheckBox) view.findViewById(R.id.base_update_xs_lol_cb);
		lolAppView = view.findViewById(R.id.base_update_xs_lol_tv);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// On WiFi the box starts checked with the short title; any other network type unchecks it
		// and uses the longer title that mentions WIFI.
		switch (baseAppManager.getNetType()) {
		case ConnectivityManager.TYPE_WIFI:
			getDialog().setTitle("发现新版本");
			lolCB.setChecked(true);
			break;
		default:
			lolCB.setChecked(false);
			getDialog().setTitle("发现新版本.\n正在使用的网络不是WIFI,建议在WIFI下更新!");
			break;
		}
		if (updateInfo != null)
			infoTV.setText(updateInfo.get("info").getAsString());
		startBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// This runs after the network switch, so an installed app overrides the WiFi default: the
		// box is hidden and unchecked, and only the "apk" download runs.
		if (baseAppManager.installedApk(AppEnum.XS_LOL_NAME.str)) {
			lolAppView.setVisibility(View.GONE);
			lolCB.setVisibility(View.GONE);
			lolCB.setChecked(false);
		} else {
			lolCB.setVisibility(View.VISIBLE);
			lolAppView.setVisibility(View.VISIBLE);

		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void startDownload() {
		// Disabling the box fixes the choice; its checked state below decides whether the second
		// download is created.
		lolCB.setEnabled(false);
		if (updateInfo != null) {
			startBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			AppConfig.getInstance().isUpdate = true;
			DownloadAsync updateAsyncLOL = null;
			if (lolCB.isChecked()) {
				updateAsyncLOL = new DownloadAsync(AppEnum.XS_LOL_APK_URL.url(),
						new DownloadListener() {

					@Override
					public void onDownloadProgress(Integer... values) {
					}

					@Override
					public void onDownloadFinish(File apkFile) {
						lolOver = true;
						installApk("lol", apkFile);

					}
				}, pbView1);
				pbView1.setName(getString(R.string.base_apk_lol));
				// lolOver turns false only here, so with the box unchecked the "apk" file installs
				// as soon as it finishes.
				lolOver = false;
			}
			final DownloadAsync updateAsyncSelf = new DownloadAsync(updateInfo
					.get("apk").getAsString(), new DownloadListener() {

				@Override
				public void onDownloadProgress(Integer... values) {
				}

				@Override
				public void onDownloadFinish(File apkFile) {
					installApk("self", apkFile);
				}
			}, pbView2);
			pbView2.setName(getString(R.string.base_apk_szs));
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so
			// THREAD_POOL_EXECUTOR lets the two downloads run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (updateAsyncLOL != null)
					updateAsyncLOL.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				updateAsyncSelf.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				if (updateAsyncLOL != null)
					updateAsyncLOL.execute(new String[0]);
				updateAsyncSelf.execute(new String[0]);
			}
		}
	}
	/**
	 * Both finish listeners call this, and synchronized keeps their calls from overlapping. Trace:
	 * if "self" finishes first while lolOver is false, it is stored; when "lol" finishes, lolOver
	 * becomes true, the "lol" file installs, then the stored "self" file. If "lol" finishes first,
	 * it installs at once and "self" installs on its own finish.
	 */
	private synchronized void installApk(String tag, File apkFile){
		if(lolOver){
			BaseAppManager.getInstance().installAPK(apkFile);
			for (Map.Entry<String, File> item : apkArray.entrySet()) {
				BaseAppManager.getInstance().installAPK(item.getValue());
			}
		}else
			this.apkArray.put(tag, apkFile);
	}
}
