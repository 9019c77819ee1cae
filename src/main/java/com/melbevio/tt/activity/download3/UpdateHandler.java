/*
 * Runs once the configuration file is in place. It loads the file, then decides from the channel
 * and the last check time whether to ask DownloadController for an update.
 */
package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melbevio.tt.activity.download3.util.AppUtils;
import com.melbevio.tt.activity.download3.util.Constants;

import java.util.Date;

class UpdateHandler extends Handler {
	final Context context;
	final boolean silent;
	final UpdateChecker owner;

	UpdateHandler(final UpdateChecker owner, Context context, boolean silent) {
		this.owner = owner;
		this.context = context;
		this.silent = silent;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		AppUtils.loadConfig(this.context, this.silent);
		// Non-silent checks read back the saved configuration and write it again after loading.
		if(!this.silent){
			String str = AppUtils.readSavedConfig(this.context);
			AppUtils.writeConfig(this.context, str);
		}
		long curDownloadTime = new Date().getTime();
		long lastDownloadTime = AppUtils.getLastCheckTime();
		this.owner.channel = AppUtils.getChannel(this.context);
		// This channel bypasses the interval and does not record a check time.
		if(this.owner.channel.equals(Constants.FORCE_CHECK_CHANNEL)){
			DownloadController.getInstance(this.context).checkUpdate(1);
		}else{
			// A stored time of 60 always allows a new check.
			if( (curDownloadTime - lastDownloadTime > this.owner.interval) || (lastDownloadTime == 60L)) {
				DownloadController.getInstance(this.context).checkUpdate(1);
				AppUtils.setLastCheckTime(curDownloadTime);
			}else{
				Log.d(Constants.LOG_TAG, Constants.MSG_CHECK_SKIPPED);
			}
		}
	}
}
