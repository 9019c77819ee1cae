/*
 * Runs a two-step binding: Sina single sign-on through TCSinaWeibo, then DBApiClient.doOtherLogin
 * with the Sina uid and access token. The SsoHandler kept in a field must be passed every
 * onActivityResult for the sign-on to complete. A failure at either step ends in onBindDone, which
 * shows a toast and closes the screen in every case, so the screen exists only for the length of
 * the binding.
 */
package com.tc.db.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tc.TCStatusListener;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.db.api.DBApiClient;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.weibo.TCSinaWeibo;

import org.json.JSONObject;

/**
 * Binds the account named by BIND_TYPE ("SINA"): authorises Sina Weibo by single sign-on, logs in
 * to the comment server with that session and keeps its token. Ends with RESULT_OK when both
 * succeed; otherwise the Sina session is dropped again and the result is RESULT_CANCELED.
 */
public class DBBindActivity extends DBActivity {

	private SsoHandler ssoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other BIND_TYPE, or none, closes the screen at once with no result set and no toast.
		if ("SINA".equals(getIntent().getStringExtra("BIND_TYPE"))) {
			ssoHandler = tcApplication.getTCSinaWeibo().doSSO(this, new TCStatusListener() {

				@Override
				public void onTCStatus(boolean isSucceed, Object obj) {
					if (isSucceed) {
						otherLogin();
					} else {
						onBindDone(false);
					}
				}
			});
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo client answers the sign-on here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Server answer: {"otherlogin":{"status":"OK","oauthToken":"..."}}.
	 */
	private void otherLogin() {
		// The dialog stays up during the server call and onLoginDone dismisses it after both
		// success and failure.
		getProgressDialog().show();
		TCSinaWeibo sinaWeibo = tcApplication.getTCSinaWeibo();
		DBApiClient.doOtherLogin(DBApiClient.TCSyncType.SINA_WEIBO, sinaWeibo.uid, sinaWeibo.access_token, null,
				new TCHttpResponseHandler<JSONObject>() {

					@Override
					public void onSuccess(JSONObject content) {
						JSONObject login = content == null ? null : content.optJSONObject("otherlogin");
						// Success needs the otherlogin object, status "OK" and a non-empty token;
						// optString returns an empty string for a missing field, which counts as
						// failure.
						boolean isSucceed = login != null && "OK".equals(login.optString("status"))
								&& login.optString("oauthToken").length() > 0;
						if (isSucceed) {
							// The token is stored before the broadcast is sent.
							tcApplication.setTCToken(login.optString("oauthToken"));
							// The download service registers the device again for this user.
							sendBroadcast(new Intent("EVENT_ON_OTHERLOGIN"));
						}
						onLoginDone(isSucceed);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						onLoginDone(false);
					}
				});
	}

	private void onLoginDone(boolean isSucceed) {
		getProgressDialog().dismiss();
		if (!isSucceed) {
			// Without the comment server's token the Sina session alone is not kept.
			tcApplication.getTCSinaWeibo().logOut(this);
		}
		onBindDone(isSucceed);
	}

	private void onBindDone(boolean isSucceed) {
		if (isSucceed) {
			// When no result is set, the activity finishes with RESULT_CANCELED, which is
			// Android's default.
			setResult(RESULT_OK);
		}
		Toast.makeText(this, isSucceed ? R.string.tc_bind_success : R.string.tc_bind_failed, Toast.LENGTH_SHORT).show();
		finish();
	}
}
