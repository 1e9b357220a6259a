/*
 * Downloads a file from a URL on a background thread into a fixed folder on external storage,
 * showing progress and the result in a status-bar notification. The constructor fixes the target
 * file and picks a notification id for the download key. downloadFile streams the body and
 * publishes percentages, which onProgressUpdate turns into notifications. onPostExecute then shows
 * success or failure; on success it also opens the package installer and, on the first success
 * only, registers a package-change receiver. A static map shared by all tasks gives repeated
 * downloads of the same key the same notification id until a task for that key finishes.
 */
package com.ads.adlib_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载文件操作
 */
public final class ApkDownloadTask extends AsyncTask {

	private PendingIntent pendingIntent;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Context context;
	private File apkFile;
	private ApkInstallBroadcastreceiver installReceiver;
	/**
	 * Static, so only the first successful task registers the install receiver; nothing here sets
	 * it back to false.
	 */
	private static boolean receiverRegistered = false;
	private String downloadKey;//全局变量标识该应用正在下载
	/**
	 * Maps each download key to the Integer notification id it was given. It is shared by all
	 * tasks, and the entry is removed in onPostExecute.
	 */
	private static HashMap activeDownloads = new HashMap();//正在下载app列表
	private String title; //标题
	/**
	 * Last id handed out. New keys take the next value, so the first key gets 1 and the second
	 * gets 2.
	 */
	private static int downloadCounter;
	/**
	 * One id is used for the progress, success and failure notifications of this task, so each
	 * replaces the one before.
	 */
	private final int notifyId;
	
	/**
	 * 
	 * @param downloadKey 下载的APP名称
	 * @param context
	 */
	protected ApkDownloadTask(Context context, String downloadKey) {
		this.downloadKey = downloadKey;
		this.context = context;
		// The download key is used as both the file name and the notification title.
		String localfileName = downloadKey;
		this.title = localfileName;
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/lsense";
		File savePath = new File(dir);
		// Creates the folder on first use. The result of mkdirs is not checked, so a failure only
		// shows up when the output stream is opened.
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		apkFile = new File(savePath, localfileName);

		// The first task for a key takes a new id. A second task for the same key, started while
		// the first is still in the map, reuses that id, so both update one notification. For
		// example, keys "a" then "b" get 1 and 2, and another "a" before the first finishes gets 1
		// again.
		if (!activeDownloads.containsKey(downloadKey)) {
			downloadCounter++;
			activeDownloads.put(downloadKey, new Integer(downloadCounter));
		} else {
			// This branch also moves the shared counter to the reused id, so the next new key is
			// numbered on from that value.
			downloadCounter = ((Integer) activeDownloads.get(downloadKey)).intValue();
		}
		notifyId = ((Integer) activeDownloads.get(downloadKey)).intValue();
	}

	/**
	 * 用于显示文件下载状态的通知
	 * 
	 * @param icon
	 * @param title
	 * @param msg
	 * @param intent
	 * @param notifyid
	 */
	private void showNotification(int icon, String title, String msg,
			Intent intent, int notifyid) {
		// Each call builds a new Notification stamped with the current time and posts it under
		// notifyid, replacing any earlier one with that id. FLAG_AUTO_CANCEL removes it when
		// tapped. FLAG_UPDATE_CURRENT makes the latest intent's extras replace those of a matching
		// earlier PendingIntent.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(icon, title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, msg, pendingIntent);
		notificationManager.notify(notifyid, notification);
	}

	/**
	 * 用于检测下载及其处理
	 */
	private Object downloadFile(String... params) {
		// Result layout: codes[0] is 0 on success and -1 on any exception, and codes[1] is this
		// task's notification id for onPostExecute.
		int[] codes = new int[2];
		codes[1] = notifyId;
		String path = params[0];
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			int progress = 0;
		    // Progress is reported in steps of about 5 percent rather than for every 1 KB buffer,
		    // which limits how many notifications are posted.
		    int interval = 5;

			HttpGet get = new HttpGet(path);
			HttpParams httpParameters = new BasicHttpParams();
			// The 5-second limit applies only to opening the connection; no read timeout is set
			// here.
			int timeoutConnection = 5000;//超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(get);
			// Any status other than 200 is thrown and caught below, so it is reported the same way
			// as a network failure.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			// getContentLength returns -1 when the server sends no length.
			long length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				// Any earlier file with this name is deleted before writing starts.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				fos = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				long begintime = System.currentTimeMillis();
				long total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
		            // An update is published on the first chunk, and after that whenever the real
		            // percent exceeds the step counter by more than 5. The counter only rises by 5
		            // per update, so small files report on almost every chunk. For example, with
		            // length 10000 and full 1024-byte reads, the chunks publish 10, 20 and 30
		            // while the counter reads 5, 10 and 15.
		            if (progress == 0 || (int) (total * 100 / length) - interval > progress) {
	                    progress += interval;
	                    long currenttime = System.currentTimeMillis();
	                    float currentspeed = total;
	                    currentspeed = currentspeed / length * 100;
	                    // Sends the real percent, total over length times 100 and truncated,
	                    // together with the notification id to onProgressUpdate on the UI thread.
	                    publishProgress(new Integer[] { (int) currentspeed, codes[1] });//发布状态
		            }
				}

			}
			// This is also reached when getContent returns null; nothing is written in that case,
			// but the result still counts as success.
			codes[0] = 0;//用于成功后处理

		} catch (Exception e) {
			e.printStackTrace();
			codes[0] = -1;
		} finally {
			// Both streams are closed in finally, whether or not the copy succeeded.
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return codes;
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		// Only the first parameter is used, as the download URL.
		return downloadFile((String) params[0]);
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object res) {
		int[] codes = (int[]) res;
		if (codes[0] != -1) {
			//通知点击后打开安装界面
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer intent points at the saved file through a file: URI with the
			// package-archive MIME type.
			intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The success notification uses the task's id, so it replaces the progress
			// notification; tapping it opens the installer.
			this.showNotification(android.R.drawable.stat_sys_download_done, title, LocalizedStrings.getLocalizedString("download_succeed"), intent, codes[1]);

			if (!receiverRegistered) {
				AdUtils.logDebug("Download","registerApkInstallReceiver");
				receiverRegistered = true;
				//监听安装包的安装、删除、替换
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
				intentfilter.addAction("android.intent.action.PACKAGE_REMOVED");
				intentfilter.addAction("android.intent.action.PACKAGE_REPLACED");
				intentfilter.addAction("android.intent.action.PACKAGE_INSTALL");
				// Package broadcasts carry a package: data URI, so the filter must declare that
				// scheme for any of these actions to match.
				intentfilter.addDataScheme("package");
				if (installReceiver == null) {
					installReceiver = new ApkInstallBroadcastreceiver();
				}
				//注册
				context.registerReceiver(installReceiver, intentfilter);
			}
			Intent inte = new Intent(Intent.ACTION_VIEW);
			inte.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),"application/vnd.android.package-archive");
			inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Besides posting the notification, the installer is opened straight away.
			context.startActivity(inte);

		} else {
			Intent intent = new Intent();
			// The failure notification carries an empty intent, so tapping it only dismisses it.
			this.showNotification(android.R.drawable.stat_sys_download_done, title, LocalizedStrings.getLocalizedString("download_error"), intent, codes[1]);
			Toast.makeText(context, LocalizedStrings.getLocalizedString("sdcard_info"), Toast.LENGTH_LONG).show();
		}
		// Frees the key so a later download with the same name takes a fresh id.
		activeDownloads.remove(downloadKey);//移除
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before the download starts; when external storage is not mounted,
		// the task is cancelled and a storage message is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, LocalizedStrings.getLocalizedString("startDownload"), Toast.LENGTH_SHORT).show();
		} else {
			this.cancel(this.isCancelled());
			Toast.makeText(context, LocalizedStrings.getLocalizedString("sdcard_info"), Toast.LENGTH_LONG).show();
		}
		super.onPreExecute();
	}

	/* (non-Javadoc)
	 * "final" 防止覆写
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected final void onProgressUpdate(Object... progress) {
		// Values arrive as {percent, notification id} from the publishProgress call in
		// downloadFile.
		Integer[] codes = (Integer[]) progress;
		Intent intent = new Intent();
		String percent = LocalizedStrings.getLocalizedString("download_progress");
		// The text is the localized progress prefix followed by the percent and "%", for example
		// the prefix then "40%".
		this.showNotification(android.R.drawable.stat_sys_download, title, new StringBuilder(String.valueOf(percent)).append(codes[0]).append("%").toString(), intent, codes[1]);
		super.onProgressUpdate(codes);
	}
}
