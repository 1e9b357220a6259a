/*
 * Shows a cached advertisement image in an ImageView when a file already exists in the cache
 * directory whose name is the last path segment of the image URL. findPic resolves that file, and
 * showAD passes its path to the image loader only when the file is found.
 */
package com.mivezo.lib.utils;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivezo.lib.request.HttpRequest;

import java.io.File;
import java.io.IOException;

/**
 * @describe Set AD Utils
 */
public class ShowADUtils {
    private File picFile;
    private String picName;
    private String picURL;
    private String adURL;
    private ImageView view;

    public ShowADUtils(String picURL, String adURL, ImageView view) {
        this.picURL = picURL;
        this.adURL = adURL;
        this.view = view;
        // The name is everything after the last slash; for example, a URL ending in /img/ad.png
        // gives ad.png. A URL with no slash is used whole.
        picName = picURL.substring(picURL.lastIndexOf("/") + 1,
                picURL.length());
    }

    public void showAD() {
        if (findPic()) {
            // 使用图片
            ImageLoader.getInstance()
                    .displayImage(picFile.getAbsolutePath(), view);
        }
    }

    /**
     * 下载广告图片到本地文件
     */
    public class DownloadPic extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            // Writes to picFile, which findPic sets, so findPic must run first. IOExceptions are
            // ignored here.
            HttpRequest download = new HttpRequest();
            try {
                download.downloadFile(picURL, picFile);
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    public boolean findPic() {
        picFile = new File(DeviceInfo.getInstance().getCachePath(), picName);
        // Points picFile into the app's cache directory. It counts as found only if it is an
        // existing, writable regular file.
        return picFile.exists() && picFile.isFile() && picFile.canWrite();
    }
}
