/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (not the real SDK); there is no sign-in service.
 * authorize grants at once: the listener's onComplete gets, on the main thread, a fresh random
 * access token, a fresh numeric uid and a 30-day expiry. No activity is started, so
 * authorizeCallBack has nothing to do.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;

public class SsoHandler {
	private static final String EXPIRES_IN = String.valueOf(30 * 24 * 3600);
	private static final SecureRandom random = new SecureRandom();

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		StringBuilder token = new StringBuilder();
		// The token is 32 hex digits from 16 random bytes.
		for (int i = 0; i < 16; i++) {
			token.append(String.format("%02x", random.nextInt(256)));
		}
		final Bundle values = new Bundle();
		values.putString("access_token", token.toString());
		values.putString("remind_in", EXPIRES_IN);
		values.putString("expires_in", EXPIRES_IN);
		// The uid is random, from 1000000000 to 1999999999, not the signed-in account's id the
		// real SDK returns.
		values.putString("uid", String.valueOf(1000000000 + random.nextInt(1000000000)));
		Log.i("SsoHandler", "stand-in grant for uid " + values.getString("uid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
