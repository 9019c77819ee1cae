/*
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener (not the real SDK). The stand-in
 * SsoHandler always completes, so only onComplete is ever called.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** values holds access_token, remind_in, expires_in and uid as strings. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
