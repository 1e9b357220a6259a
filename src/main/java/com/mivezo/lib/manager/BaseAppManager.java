/*
 * Singleton that keeps the application context and derives the app's identity from its package
 * info, which is looked up once and cached. setUserAgent turns that info into the user-agent and
 * app-info strings, and getVersion reads the version code from it. It also wraps device services:
 * media store saves, network type, package checks, APK install and a shared cached thread pool.
 * init must run before any method that uses the context, or that method throws a
 * NullPointerException.
 */
package com.mivezo.lib.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseAppManager {
    public static BaseAppManager instance;
    private ExecutorService threadPool;
    private Context context;
    private PackageManager pm;
    private PackageInfo info;
    public int version = 0;
    public String packName, channel = AppConfig.getInstance().channel;
    private String appInfo;
    private String userAgent;

    public static BaseAppManager getInstance() {
        if (instance == null) {
            synchronized (BaseAppManager.class) {
                if (instance == null)
                    instance = new BaseAppManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Stores the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
    }

    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent))
            setUserAgent();
        return userAgent;
    }

    public String getAppInfo() {
        // Rebuilt when empty or equal to "android"; one setUserAgent call fills both this and the
        // user agent.
        if (TextUtils.isEmpty(appInfo) || TextUtils.equals("android", appInfo))
            setUserAgent();
        return appInfo;
    }

    public void setUserAgent() {
        getPackageInfo();
        packName = context.getPackageName();
        // Dots are stripped: "com.mivezo.app" becomes "commivezoapp", giving
        // "commivezoapp_12_main_android" for version code 12 and channel "main".
        packName = packName.replace(".", "");
        // Without package info, the version is left out of appInfo and a fixed user agent is used.
        if (info == null) {
            appInfo = new StringBuilder(packName).append("_").append(channel).append("_android").toString();
            userAgent = "android/renlerio_volley";
        } else {
            version = info.versionCode;
            appInfo = new StringBuilder(packName).append("_").append(info.versionCode)
                    .append("_").append(channel).append("_android").toString();
            userAgent = "android/" + info.packageName + "/" + info.versionCode + "/" + info.versionName;
        }
    }

    public PackageInfo getPackageInfo() {
        // Cached after the first success; a failed lookup leaves it null, so the next call tries
        // again.
        if (info == null) {
            try {
                pm = context.getPackageManager();
                String pacName = context.getPackageName();
                info = pm.getPackageInfo(pacName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void insertImage(Uri imageUri, String name, String des) {
        try {
            String photoPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), imageUri.getPath(),
                    name, des);
            // Asks the media scanner to pick up the saved file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ExecutorService getThreadManager() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    public int getVersion() {
        // Zero or negative means not yet known; -1 marks a failed lookup, and the next call tries
        // again.
        if (version <= 0) {
            if (getPackageInfo() == null) {
                version = -1;
            } else {
                version = info.versionCode;
            }
        }
        return version;
    }

    public int getNetType() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // Returns a ConnectivityManager type constant, or -1 when there is no active network or it
        // is neither connected nor connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting() ? netInfo.getType() : -1;
    }

    public boolean installedApk(String packgeName) {
        boolean isAvible = false;
        if (pm == null) {
            pm = context.getPackageManager();
        }
        try {
            // Throws when the package is absent, which leaves the result false.
            pm.getApplicationInfo(packgeName, 0);
            isAvible = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isAvible;
    }

    public synchronized void installAPK(File apkFile) {
        // A null, missing, directory or unreadable file is ignored without notice.
        if (apkFile == null || !apkFile.exists() || apkFile.isDirectory() || !apkFile.canRead()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because an activity started from an application context has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
