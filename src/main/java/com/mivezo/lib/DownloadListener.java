package com.mivezo.lib;

import java.io.File;

/**
 * 下载监听器
 */
public interface DownloadListener {

	/**下载的进度*/
	public void onDownloadProgress( Integer... progress );
	
	/**下载完成*/
	public void onDownloadFinish( File file );
}
