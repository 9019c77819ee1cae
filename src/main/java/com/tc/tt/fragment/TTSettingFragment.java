/*
 * Builds the settings screen: an action bar, a Sina Weibo binding bar and a toggle for receiving
 * comment notices. The binding bar logs out when the account is authorised; otherwise it starts
 * DBBindActivity with request code 10001, and onActivityResult refreshes the screen when binding
 * succeeds. resetBindStatus reruns the toggle setup each time, because the toggle's default and
 * enabled state follow the authorisation. The toggle flips at once and sends the new choice to the
 * server. It restores the previous value if the call fails or the reply status is not OK.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.db.activity.DBBindActivity;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.tt.TTActivity;
import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTAboutUsActivity;
import com.tc.tt.api.TTApiClient;
import com.tc.view.TCToggleButton;
import com.tc.weibo.TCSinaWeibo;

import org.json.JSONObject;

public class TTSettingFragment extends TTMainBaseFragment {
	private TextView bindUserTextVew;
	private ImageView disclosureView;
	private TCSinaWeibo sinaWeibo;
	private TCToggleButton toggleComment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View settingView = inflater.inflate(R.layout.tt_fragment_setting, null);
		initTCActionbarFromView(settingView);

		tc_action_bar_title.setText("设置");
		setLeftAction(com.tc.R.drawable.tc_action_bar_three,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity ownerActivity = getActivity();
						// If the host does not implement the listener, the left button does
						// nothing.
						if (ownerActivity instanceof TTMainFragment.TTMainMidActionBarListener) {
							((TTMainFragment.TTMainMidActionBarListener) ownerActivity)
									.actionBarLeftButtonClicked();
						}
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		setRightAction(R.drawable.tt_setting_action_bar_about,
				TC_NO_RES_ID, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getHostActivty(),
								TTAboutUsActivity.class));
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		TCApplication app = (TCApplication) getActivity().getApplication();
		this.sinaWeibo = app.getTCSinaWeibo();

		toggleComment = (TCToggleButton) settingView
				.findViewById(R.id.tt_fragment_setting_notice_comment);
		disclosureView = (ImageView) settingView
				.findViewById(R.id.tt_fragment_setting_bind_disclosure);
		bindUserTextVew = (TextView) settingView
				.findViewById(R.id.tt_fragment_setting_bind_username);
		View bindbarView = settingView
				.findViewById(R.id.tt_fragment_setting_bind_sina_bar);

		bindbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the bar while bound unbinds: it logs out, clears the application token,
				// and refreshes the bar and toggle at once.
				if (sinaWeibo.isAuthorised()) {
					sinaWeibo.logOut(getActivity().getApplicationContext());
					getHostActivty().tcApplication.setTCToken(null);
					
					resetBindStatus();
				} else {
					// The request code 10001 is what onActivityResult matches to refresh after
					// binding.
					startActivityForResult(new Intent(getActivity(),
							DBBindActivity.class).putExtra("BIND_TYPE", "SINA"),
							10001);
				}
			}
		});

		resetBindStatus();
		setupToggleComment();
		
		return settingView;
	}
	
	private void setupToggleComment(){
		final SharedPreferences pref = getActivity().getApplication()
		.getSharedPreferences("SETTING_INFO", Context.MODE_PRIVATE);

		// 未保存过设定时，以授权状态作为默认值
		toggleComment.setToggle(pref.getBoolean("SETTING_INFO_NOTICE_RECEIVABLE", sinaWeibo.isAuthorised()));
		// 授权以后才可用
		toggleComment.setEnabled(sinaWeibo.isAuthorised());
		toggleComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept so the toggle can be rolled back if the server rejects the change.
				final Boolean oldChecked = toggleComment.isChecked();
				
				// Flipped before the request so the screen responds at once; the request sends the
				// new value.
				toggleComment.setToggle(!toggleComment.isChecked());
				final TCApplication tcApp = (TCApplication) getActivity().getApplication();
				
				TTApiClient.receivePrivateAPNs(tcApp.getTCToken(),
						            toggleComment.isChecked(), new TCHttpResponseHandler<JSONObject>(){
					@Override
					public void onSuccess(int statusCode, JSONObject content) {
						// Any status other than OK, in any letter case, reverts the toggle. The
						// preference is then written from the toggle, so it stores the reverted
						// value.
						String status = content.optString("status");
						if(!"OK".equalsIgnoreCase(status)){
							toggleComment.setToggle(oldChecked);
						}
						
						SharedPreferences.Editor prefEdit = pref.edit();
						prefEdit.putBoolean("SETTING_INFO_NOTICE_RECEIVABLE", toggleComment.isChecked());
						prefEdit.commit();
						
						// Push is started or stopped to match the final toggle state, including
						// after a revert.
						if(toggleComment.isChecked()){
							TTActivity.startBaiduPush(tcApp.getApplicationContext());
						}else {
							TTActivity.stopBaiduPush(tcApp.getApplicationContext());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the old value is restored and saved, and push is left as it
						// was.
						toggleComment.setToggle(oldChecked);
						
						SharedPreferences.Editor prefEdit = pref.edit();
						prefEdit.putBoolean("SETTING_INFO_NOTICE_RECEIVABLE", toggleComment.isChecked());
						prefEdit.commit();
					}
				});
			}
		});
	}
	
	private void resetBindStatus() {
		// The toggle is set up again first, so its enabled state and default follow the current
		// authorisation.
		setupToggleComment();
		
		if (sinaWeibo.isAuthorised()) {
			disclosureView.setVisibility(View.GONE);
			bindUserTextVew.setVisibility(View.VISIBLE);

			// The user name arrives through a callback; it casts the result to String and ignores
			// the status flag.
			sinaWeibo.getLogonUser(getActivity().getApplicationContext(),
					new TCStatusListener() {
						@Override
						public void onTCStatus(boolean status,
								Object object) {
							String userName = (String) object;
							bindUserTextVew.setText(userName);
						}
					});

		} else {
			disclosureView.setVisibility(View.VISIBLE);
			bindUserTextVew.setVisibility(View.GONE);
			bindUserTextVew.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 10001 is handled here, and a cancelled bind leaves the screen unchanged; other
		// codes go to the superclass.
		if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK) {
				System.out.println("Bind OK ");
				resetBindStatus();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
