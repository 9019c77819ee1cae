/*
 * Handles messages for one AppListView. Code 1 reattaches the shared adapter so the grid rebuilds
 * its cells. Any String payload is added to that adapter's pendingIcons, so getView starts no
 * further load for that package.
 */
package com.melbevio.tt.activity.ui;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler {
    ListHandler(AppListView appListView) {
        panel = appListView;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
        	
        	panel.gridView.setAdapter(AppListView.adapter);	
        }
        if (message != null) {
            if (message.obj != null) {
                if (message.obj instanceof String) {
                	AppListView.adapter.pendingIcons.put((String) message.obj, 1);
                }
            }
        }
    }

    final AppListView panel;
}
