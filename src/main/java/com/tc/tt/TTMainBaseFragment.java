/*
 * Base fragment for the main screen that keeps the action bar's left message tip in sync with
 * local drafts, a stored new-area flag and an unread info count. Two broadcast receivers are
 * registered on the host TTMainActivity in onCreate and unregistered in onDestroy. Each updates
 * the tip and then calls an empty hook, onNewMyAreaEvent or onDraftEvent, that subclasses may
 * override. ttMainActivity is set in onCreate, so resetMsgTip and onResume rely on onCreate having
 * run.
 */
package com.tc.tt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.tc.TCDraftData;
import com.tc.TCFragment;
import com.tc.TCUtil;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTMainActivity;

import java.util.List;

public class TTMainBaseFragment extends TCFragment {

    public static final String HAS_NEW_MY_AREA = "HAS_NEW_MY_AREA";

    /**
     * On a HAS_NEW_MY_AREA broadcast the flag is saved to preferences before the tip is shown, so
     * onResume and resetMsgTip still see it later, including after a restart.
     */
    private BroadcastReceiver newMyAreaBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    HAS_NEW_MY_AREA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(HAS_NEW_MY_AREA, true);
            editor.commit();
            tc_action_bar_left_msg_tip.setVisibility(View.VISIBLE);
            onNewMyAreaEvent();
        }
    };

    private BroadcastReceiver draftBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions refresh the tip, but only the draft action calls
            // onDraftEvent.
            resetMsgTip();

            if ("ttdraft".equals(intent.getAction())) {
                onDraftEvent();
            }
        }
    };

    public void resetMsgTip() {
        List<TCDraftData> tcDraftDatas = ttMainActivity.getAllDrafts(DBCommentActivity.TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), "ttdraft");
        Boolean hasNewMychannel = getActivity().getSharedPreferences(HAS_NEW_MY_AREA, Context.MODE_PRIVATE)
                .getBoolean(HAS_NEW_MY_AREA, false);
        int unreadCount = getActivity().getSharedPreferences("TT_INFO_CENTER_PREFERENCE_KEY",Context.MODE_PRIVATE).getInt("TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT", 0);
        // The tip is hidden only when all three sources are empty: no drafts, no new-area flag and
        // an unread count of 0. Any one of them alone shows it.
        if (tcDraftDatas.isEmpty() && !hasNewMychannel && unreadCount == 0) {
            tc_action_bar_left_msg_tip.setVisibility(View.GONE);
        } else {
            tc_action_bar_left_msg_tip.setVisibility(View.VISIBLE);
        }
    }

    protected void onNewMyAreaEvent() {

    }

    protected void onDraftEvent() {

    }

    protected TTMainActivity ttMainActivity;

    @Override
    public void onResume() {
        super.onResume();
        List<TCDraftData> tcDraftDatas = ttMainActivity.getAllDrafts(DBCommentActivity.TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), "ttdraft");
        Boolean hasNewMychannel = getActivity().getSharedPreferences(HAS_NEW_MY_AREA, Context.MODE_PRIVATE)
                .getBoolean(HAS_NEW_MY_AREA, false);
        // Unlike resetMsgTip, this check reads only the drafts and the new-area flag.
        if (tcDraftDatas.isEmpty() && !hasNewMychannel) {
            tc_action_bar_left_msg_tip.setVisibility(View.GONE);
        } else {
            tc_action_bar_left_msg_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttMainActivity = (TTMainActivity) this.getHostActivty();
        // The receivers are registered on the activity, not the fragment, so onDestroy has to
        // unregister both to match.
        ttMainActivity.registerReceiver(newMyAreaBroadcastReceiver, new IntentFilter(
                HAS_NEW_MY_AREA));
        IntentFilter intentFilter = new IntentFilter("ttdraft");
        intentFilter.addAction("TTInfo_Has_Changed_Broadcast_Key");
        ttMainActivity.registerReceiver(draftBroadcastReceiver,
                intentFilter);
    }

    @Override
    public void onDestroy() {
        ttMainActivity.unregisterReceiver(newMyAreaBroadcastReceiver);
        ttMainActivity.unregisterReceiver(draftBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * -1 marks the width as not yet measured.
     */
    private int actionBarLeftButtonWidth = -1;

    public int getActionBarLeftButtonWidth() {
        // Measured once on first use and then cached, so later changes to the button's size are
        // not picked up.
        if (actionBarLeftButtonWidth == -1) {
            TCUtil.measureView(tc_action_bar_left_btn);
            actionBarLeftButtonWidth = tc_action_bar_left_btn.getMeasuredWidth();
        }
        return actionBarLeftButtonWidth;
    }

}
