/*
 * Singleton that holds a stored context, the screen size and a cached device identifier, plus
 * helpers that pick writable storage directories. init must run first: it stores the context and
 * refreshes the screen fields. Each of the other methods can read that context.
 */
package com.mivezo.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 获得设备信息
 */
public class DeviceInfo {

    private Context context;
    /**
     * These defaults are used until init calls getWH; getWH does not recompute dialogH.
     */
    public int screenW = 480;
    public int screenH = 800;
    public int dialogW = 360;
    public int dialogH = 300;

    private static DeviceInfo instance;

    private String deviceCode;

    public static DeviceInfo getInstance() {
        if (instance == null)
            instance = new DeviceInfo();
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context;
        getWH();
    }

    /**
     * Prefers writable mounted external storage, then the download cache directory, then the app's
     * internal files directory. It creates the chosen directory if it is absent.
     */
    public File getBasePath() {
        File baseFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().canWrite()) {
            baseFile = Environment.getExternalStorageDirectory();
        } else {
            if (Environment.getDownloadCacheDirectory().canWrite())
                baseFile = Environment.getDownloadCacheDirectory();
            else
                baseFile = context.getFilesDir();
        }
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        return baseFile;
    }

    public File getCachePath() {
        File cacheFile = null;
        // Uses the first app-specific external cache directory when one is present. Otherwise it
        // uses public Downloads on writable external storage, or else the internal cache
        // directory.
        File[] cacheFiles = ContextCompat.getExternalCacheDirs(context);
        if (cacheFiles != null && cacheFiles.length > 0 && cacheFiles[0] != null) {
            cacheFile = cacheFiles[0];
        } else {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite()) {
                cacheFile = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            } else
                cacheFile = context.getCacheDir();
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    /**
     * @Description: 得到屏幕设置信息
     */
    public void getWH() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
        // Dialog width is three quarters of the screen width using integer division; for example,
        // 1080 px gives 810.
        dialogW = screenW * 3 / 4;
    }

    public String getDeviceCode() {
        // The identifier is read once and cached. The ANDROID_ID fallback applies when the
        // telephony device id is null.
        if (TextUtils.isEmpty(deviceCode)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceCode = tm.getDeviceId();
            if (deviceCode == null)// 针对平板设备
                deviceCode = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceCode;
    }
}
