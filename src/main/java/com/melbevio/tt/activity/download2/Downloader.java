/*
 * Starts each download on a new thread running a DownloadTask, with no pooling or cap on
 * concurrent downloads.
 */
package com.melbevio.tt.activity.download2;

import android.os.Handler;
import android.os.Message;

public class Downloader {
    public void startDownload(String url, String absoluteFilePath, Handler handler, Message message){
	new Thread(new DownloadTask(this, url, absoluteFilePath, handler, message)).start();
    }
}
