/*
 * Builds the tag used for ViewPager fragments and saves a view's on-screen content as a PNG. The
 * screenshot file goes under DeviceInfo's base path and is then registered through
 * BaseAppManager.insertImage.
 */
package com.mivezo.lib.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.manager.BaseUIManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	/**
	 * Example: viewPagerId 5 and index 2 give "android:switcher:5:2", the tag format
	 * FragmentPagerAdapter gives its fragments.
	 */
	public static String getVPFragTag(int viewPagerId, int index) {
		return "android:switcher:" + viewPagerId + ":" + index;
	}

	private DeviceInfo deviceInfo;

	public void initDevice() {
		if (deviceInfo == null)
			deviceInfo = DeviceInfo.getInstance();
	}

	public Uri screenShot(View v) {
		BaseUIManager.getInstance().showToast("正在截图，请稍后");
		initDevice();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		// Copies the drawing cache so the copy can be recycled in finally.
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		Uri uri = null;
		FileOutputStream fos = null;
		try {
			// The current time in milliseconds names the file, so captures taken in different
			// milliseconds get different names.
			String picName = String.valueOf(System.currentTimeMillis());
			File photoFile = new File(deviceInfo.getBasePath(), picName + ".png");
			photoFile.createNewFile();
			fos = new FileOutputStream(photoFile);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
			// uri is set only after the PNG is written, so any caught exception leaves the method
			// returning null.
			uri = Uri.fromFile(photoFile);
			BaseAppManager.getInstance().insertImage(uri, picName, "");
			BaseUIManager.getInstance().showToast("完成截图！图片已保存在相册中");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// ignored
		} finally {
			// Runs on success and failure alike, freeing the bitmap copy and closing the stream if
			// it was opened.
			b.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uri;
	}
}
