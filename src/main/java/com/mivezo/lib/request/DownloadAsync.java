/*
 * Downloads one URL on a background thread into a new file under the device cache path, then hands
 * that file, or null on failure, to a DownloadListener. The URL comes from the constructor; any
 * arguments given to execute are ignored. Progress goes out as pairs of bytes so far and total
 * length: the background loop publishes after every buffer it reads, and onProgressUpdate on the
 * UI thread forwards each pair to the listener and shows a percentage and an MB count on the
 * optional ProgressView, which the constructor makes visible at once.
 */
package com.mivezo.lib.request;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.mivezo.lib.DownloadListener;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.view.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载
 */
public class DownloadAsync extends AsyncTask<String, Integer, File> {

    private String url;
    private DownloadListener downloadListener;
    /**
     * Total size in MB with two decimals; while it is 0 it is recomputed on each progress update.
     */
    private float totalSize;
    /**
     * Downloaded size in MB with two decimals, refreshed on each update whose byte count is not
     * negative.
     */
    private float currentSize;
    private ProgressView pbView;

    /**
     * 使用默认缓存路径
     */
    public DownloadAsync(String url) {
        this(url, null, null);
    }

    /**
     * 使用默认缓存路径
     */
    public DownloadAsync(String url, DownloadListener downloadListener) {
        this(url, downloadListener, null);
    }

    /**
     * 使用默认缓存路径
     */
    public DownloadAsync(String url, DownloadListener downloadListener, ProgressView pbView) {
        this.url = url;
        this.downloadListener = downloadListener;
        this.pbView = pbView;
        if (pbView != null) {
            pbView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected File doInBackground(String... params) {
        L.d("UpdateAsync", "doInBackground--" + url);
        File file = null;
        // An empty or null URL returns null without opening a connection.
        if (TextUtils.isEmpty(url)) {
            return file;
        }
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.connect();
            int resultCode = conn.getResponseCode();
            // Any status other than 200 leaves file null, so the listener gets null.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                conn.getContentType();
                // 获取文件名
                String fileName = "";
                if (contentDisposition != null) {
                    int index = contentDisposition.indexOf("filename=");
                    if (index > 0) {
                        // Skips the 9 characters of "filename=" and drops the quotes. For example,
                        // attachment; filename="a.apk" and attachment; filename=a.apk give a.apk.
                        fileName = contentDisposition.substring(index + 9).replace("\"", "");
                    }
                } else {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                }
                // The millisecond time is put in front of the name so repeated downloads of the
                // same name get distinct files, and getName keeps only the last segment of the
                // name.
                file = new File(DeviceInfo.getInstance().getCachePath(),
                        System.currentTimeMillis() + new File(fileName).getName());
                int contentLength = conn.getContentLength();
                // This first update gives onProgressUpdate the total length before any bytes
                // arrive; getContentLength is -1 when the server sends no length.
                publishProgress(0, contentLength);

                /** 如果文件不存在，或者路径 有问题(不是文件)的话，就创建一个新的文件 */
                if (!file.exists() || file.isDirectory())
                    file.createNewFile();

                InputStream stream = conn.getInputStream();
                OutputStream os = new FileOutputStream(file);
                int downloadLength = 0;
                byte[] buffer = new byte[1024];
                int data = 0;
                while ((data = stream.read(buffer)) != -1) {
                    os.write(buffer, 0, data);
                    downloadLength += data;
                    publishProgress(downloadLength, contentLength);
                }

                /** 关闭输出流 */
                os.close();
                stream.close();
            }
        } catch (MalformedURLException e) {
            // A malformed URL fails before file is assigned, so null is returned in this case too.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download cut short gives no file, as a bad URL does.
            return null;
        } finally {
            if (null != conn) conn.disconnect();
        }
        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinish(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (downloadListener != null) {
            downloadListener.onDownloadProgress(values);
        }
        // Lengths under 10486 bytes, and the -1 of an unknown length, round to 0 MB (10485 * 100 /
        // 1024 / 1024 = 0 in long math), so the total stays 0 and is recomputed on every update.
        if (totalSize == 0) {
            // Converts bytes to MB with two decimals using long math. For example, 5767168 *
            // 100 / 1048576 = 550, and 550 / 100f = 5.5.
            totalSize = Math.round(values[1] * 100L / 1024 / 1024) / 100f;
        }
        if (values[0] >= 0) {
            currentSize = Math.round(values[0] * 100L / 1024 / 1024) / 100f;
            if (pbView != null) {
                // The percentage uses the length from the server, when it sent one.
                if (values[1] > 0)
                    pbView.setPB((int) (values[0] * 100L / values[1]));
                // The text reads like 0.5M/1.0M; the MB values are floats, so whole numbers still
                // show a .0.
                pbView.setPBStr(currentSize + "M/" + totalSize + "M");
            }
        }
        super.onProgressUpdate(values);
    }

    /**
     * Replaces the listener; progress and finish calls made after the swap go to the new one.
     */
    public void setOnDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
