/*
 * Starts an update check. It makes sure a configuration file exists on external storage,
 * downloading it first when it is absent, and then hands control to UpdateHandler.
 */
package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.melbevio.tt.activity.download4.Downloader;
import com.melbevio.tt.activity.download3.util.Constants;

import java.io.File;

public class UpdateChecker
{
	private static UpdateChecker instance = null;
	// Minimum time between two update checks, in milliseconds.
	long interval = 300000L;
  String channel;
  
  public static UpdateChecker getInstance(){
    if(instance == null){ 
    	instance = new UpdateChecker(); 
    }
    return instance;
  }
  
  /**
   * Must run on a thread with a Looper, since the handler binds to the caller's. When the file
   * exists, message 0 goes out at once; otherwise it is sent after the download succeeds.
   */
  public void checkAndDownload(Context context, boolean silent) {
	  Handler handler = new UpdateHandler(this, context, silent);
	  if (!new File(
				Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + "/"
						+ Constants.CONFIG_NAME + Constants.CONFIG_SUFFIX).exists()) {
			new Downloader().download(Constants.CONFIG_URL, Environment.getExternalStorageDirectory()
					+ (Constants.ROOT_DIR + "/" + Constants.CONFIG_NAME + Constants.CONFIG_SUFFIX),
					handler);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
