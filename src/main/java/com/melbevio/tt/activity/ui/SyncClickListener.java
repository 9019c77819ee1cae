/*
 * Handles taps on the sync button. With an active network it performs the sync action and then
 * shows the lock screen over the activity; with none it prompts the user about the missing
 * network.
 */
package com.melbevio.tt.activity.ui;

import android.app.Activity;
import android.view.View;

import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.LockActivity;

class SyncClickListener implements View.OnClickListener {
    
    SyncClickListener(AppListView appListView, Activity activity) {
        panel = appListView;
        this.activity = activity;
    }

	@Override
    public void onClick(View arg0) {
        
        if(AppUtils.getActiveNetwork(activity) != null)
        {
        	AppUtils.perform(activity, Constants.SYNC_ACTION);
        	LockActivity.showLockScreen(activity);
           
        }
        else
        {
        	AppUtils.promptNoNetwork(activity);
        }
          
	}

	final AppListView panel;
	final Activity activity;
}
