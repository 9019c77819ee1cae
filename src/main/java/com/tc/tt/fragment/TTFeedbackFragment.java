/*
 * Collects user feedback made of an optional email and required text, then sends it to the server
 * through TTApiClient.reportIssue. Tapping the confirm button runs sendFeedback, which validates
 * the fields, checks the network, shows a blocking progress dialog and prefixes the text with
 * device and app details. A reply whose issues.status is "OK" clears the content and clicks the
 * left action bar button to leave the screen. Any other reply or a failure shows an error toast.
 * The keyboard opens on the email field at creation and is hidden for both fields before the left
 * button forwards to the host.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.tc.TCApplication;
import com.tc.TCUtil;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.activity.R;
import com.tc.tt.api.TTApiClient;

import org.json.JSONObject;

//意见反馈，分为 email 和 内容两个部分
public class TTFeedbackFragment extends TTMainBaseFragment{

	private EditText	emailTV;
	private EditText	contentTV;

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View feedbackView = inflater.inflate(R.layout.tt_fragment_feedback, null);

		initTCActionbarFromView(feedbackView);

		setLeftAction(com.tc.R.drawable.tc_action_bar_three, new View.OnClickListener() {
			@Override
			public void onClick (final View v) {
				// Both fields are hidden because either one may hold the keyboard when the user
				// navigates away.
				TCUtil.hideSoftKeyBroad(getActivity(), emailTV);
				TCUtil.hideSoftKeyBroad(getActivity(), contentTV);

				final Activity ownerActivity = getActivity();
				if (ownerActivity instanceof TTMainFragment.TTMainMidActionBarListener) {
					((TTMainFragment.TTMainMidActionBarListener)ownerActivity).actionBarLeftButtonClicked();
				}
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		setRightAction(com.tc.R.drawable.tc_action_bar_sure, com.tc.R.drawable.tc_action_bar_blue_bt_bg, new View.OnClickListener() {
			@Override
			public void onClick (final View v) {
				sendFeedback();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		emailTV = (EditText)feedbackView.findViewById(R.id.tt_fragment_feedback_email);
		contentTV = (EditText)feedbackView.findViewById(R.id.tt_fragment_feedback_content);

		TCUtil.showSoftKeyBroad(getActivity(), emailTV);

		return feedbackView;
	}

	/**
	 * Checks run in order: email format only when an email was typed, then non-empty content, then
	 * the network. Each failing check shows a toast and returns before any dialog or request.
	 */
	protected void sendFeedback () {

		final String emailString = emailTV.getText().toString().trim();
		final String contentString = contentTV.getText().toString().trim();
		// An empty email passes, so the email is optional; only a non-empty one must match
		// emailAvailable.
		if (!TextUtils.isEmpty(emailString) && !emailAvailable(emailString)) {
			Toast.makeText(getActivity(), "邮件地址不正确,请检查", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(getActivity(), "内容为空\n您是不是忘了输入内容？", Toast.LENGTH_LONG).show();
				return;
			}
			if (!TCUtil.isNetAvailable(getActivity())) {
				Toast.makeText(getActivity(), "没有检测到网络，请检查连接是否可用", Toast.LENGTH_LONG).show();
				return;
			}
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在发送...");
			// Not cancelable, so only the response callbacks close it; every path through
			// onSuccess and onFailure calls dismiss.
			dialog.setCancelable(false);
			dialog.show();

			// expandTemplate fills ^1 to ^6 with the arguments in order, so typed text "hi" ends
			// up on the final line after the model, OS release, app name, version code and version
			// name. The version code is concatenated with "" to make it text.
			final String content = TextUtils.expandTemplate("本机型号：^1\n 系统版本：^2\n App名称：^3\n App版本：^4 (^5)\n 反馈内容：^6\n", Build.MODEL, Build.VERSION.RELEASE, TCApplication.appName, TCApplication.appVersionCode + "", TCApplication.appVersionName, contentString).toString();
			TTApiClient.reportIssue(content, emailString, new TCHttpResponseHandler<JSONObject>(){

				@Override
				public void onSuccess (final int statusCode, final JSONObject content) {

					// optJSONObject and optString return null or empty rather than throwing, so a
					// reply without issues or status falls through to the failure toast.
					final JSONObject issuesObj = content.optJSONObject("issues");
					if (issuesObj != null) {
						final String status = issuesObj.optString("status");
						if ("OK".equalsIgnoreCase(status)) {
							contentTV.clearFocus();
							emailTV.clearFocus();
							contentTV.setText("");

							Toast.makeText(getActivity(), "反馈发送成功", Toast.LENGTH_LONG).show();

							// Reuses the left button's handler, which hides the keyboard and
							// notifies the host activity.
							tc_action_bar_left_btn.performClick();
							dialog.dismiss();
							return;
						}

					}
					Toast.makeText(getActivity(), "反馈发送失败", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}

				@Override
				public void onFailure (final Throwable error, final String content) {
					Toast.makeText(getActivity(), "反馈发送失败", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			});
		}
	}

	public boolean emailAvailable (final String emailString) {

		boolean isAvail = false;

		if (emailString.length() > 0) {
			isAvail = emailString.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

		}
		return isAvail;
	}

}
