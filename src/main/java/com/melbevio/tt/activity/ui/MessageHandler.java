/*
 * Dispatches process-wide messages by their what code to progress updates, download start and
 * stop, message display, the lock screen and AppTask. It reads the target activity and panel from
 * ActivityRegistry, which must be set before codes 2, 4, 5 and 6 arrive. Codes it does not list
 * are ignored.
 */
package com.melbevio.tt.activity.ui;

import android.os.Handler;
import android.os.Message;

import com.melbevio.tt.activity.download.util.AppTask;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.LockActivity;
import com.melbevio.tt.activity.download.task.DownloadActions;

final  class MessageHandler extends Handler {
    
    @Override
    public void handleMessage(Message message) {
        switch (message.what)
        {
            case 1:
            	DownloadActions.updateProgress(message);
                break;
            case 2:
            	DownloadActions.stopDownload(ActivityRegistry.currentActivity, 1);
                break;
            case 3:
            	AppUtils.showMessage((String) message.obj);
                break;
            case 4:
                String[] info = String[].class.cast(message.obj);                
                // Expects at least four strings. info[0], info[3] and info[1] are passed around
                // info[2], which must parse as an integer or valueOf throws.
                DownloadActions.startDownload(ActivityRegistry.currentActivity, info[0], Integer.valueOf(info[2]), info[3], info[1]);
                break;
            case 5:
            	ActivityRegistry.listView.hideProgress();
            	LockActivity.showLockScreen(ActivityRegistry.currentActivity);
            	break;
            case 6:
            	String[] infos = (String[])message.obj;
            	new AppTask(ActivityRegistry.currentActivity, ActivityRegistry.listView,infos).execute(
            			new String[0]);
            	break;
        }       

    }
}
