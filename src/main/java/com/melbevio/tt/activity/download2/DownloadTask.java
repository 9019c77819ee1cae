/*
 * Runnable that downloads a URL to a path with FileUtils.download, then sends the given Message to
 * the Handler.
 */
package com.melbevio.tt.activity.download2;

import android.os.Handler;
import android.os.Message;

import com.melbevio.tt.activity.common.FileUtils;

import java.io.IOException;

class DownloadTask implements Runnable {

    final Downloader owner;
    final String url;
    final String path;
    final Handler handler;
    final Message message;

    DownloadTask(Downloader owner, String url, String path, Handler handler, Message message) {
	this.owner = owner;
	this.url = url;
	this.path = path;
	this.handler = handler;
	this.message = message;
    }

    @Override
    public void run() {
	try {
	    FileUtils.download(url, path);
	    handler.sendMessage(message);
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

}
