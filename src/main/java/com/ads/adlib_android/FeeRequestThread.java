/*
 * Reports a CPA charge for an installed package on a background thread. run first checks the local
 * install store for a record of the package from the last three days. It can optionally launch the
 * app and mark its record, then posts the record's fee URL through HttpPoster with itself as the
 * listener. The PostDataListener methods clear the package name and delete the matched record.
 * Call the setters before start, because run reads the fields when it begins.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * CPA的START安装包名扣费类
 */
public final class FeeRequestThread extends Thread implements PostDataListener {
	private String tag = "CpaFeeThread";
	private String packageName;
	private Context context;
	private InstallSoftDao store;
	private boolean launchFirst;
	private int adid;

	protected FeeRequestThread(Context context) {
		this.context = context;
		store = new InstallSoftDao(context);
	}

	@Override
	public final void resetPackageName() {
		packageName = null;
	}

	protected final void setAdid(int adid) {
		this.adid = adid;
	}

	protected final void setLaunchFirst(Boolean launchFirst) {
		this.launchFirst = launchFirst;
	}

	protected final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public final void deleteInstallSoft(String packageName, String adid,String downloadUri) {
		AdUtils.logDebug(tag, "deleteInstallsoft : " + packageName + adid
				+ downloadUri);
		store.deleteInstallSoft(packageName, adid, downloadUri);
	}

	@Override
	public final void run() {
		super.run();
		// A null or blank package name makes run do nothing.
		if (packageName != null && !"".equals(packageName.trim())) {
			if (store.hasRecentCord(packageName)) {
				InstallSoftEntity entity = null;
				// With launchFirst, the app's launch activity is opened if it has one, and the
				// record found by package name has its type set to 1. Otherwise, only an existing
				// type-1 record for this ad id is used.
				if (launchFirst) {
					String pkgName = packageName;
					PackageManager pm = context.getPackageManager();
					Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
					if (launchIntent != null)
						context.startActivity(launchIntent);
					entity = store.findByPackageName(packageName);
					store.updateType(entity);
				} else {
					entity = store.findByPackageAdType(packageName, adid+"", "1");
				}
				if (entity != null) {
					String feeUrl = entity.getFeeUri();
					String pkgName = entity.getPkgName();
					String downloadUri = entity.getDownloadUri();
					String adid = entity.getAdid()+"";
					// These values go with the post so that deleteInstallSoft can later find the
					// exact record.
					Map<String, String> infos = new HashMap<String, String>();
					infos.put("pkgName", pkgName);
					infos.put("adid", adid);
					infos.put("downloaduri", downloadUri);
					try {
						// The fee URL is built with the record's ad id, then split at "?" into a
						// base URL and a body, as in CpmFeeThread.
						String newFeeuri = AdUtils.buildRequestUrl(feeUrl, entity.getAdid(), 2, "2");
						if (newFeeuri != null && !"".equals(newFeeuri)) {
							AdUtils.logDebug(tag, "CPA feeuri : " + newFeeuri);
							String url[] = newFeeuri.split("\\?");
							HttpPoster.postWithListener(url[0],
									url[1], infos, this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				AdUtils.logError(tag,
						"requestServer() -- requestserver not execute, the packageName is not exist in db!!");
			}
		}

	}
}
