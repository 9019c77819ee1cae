/*
 * Stand-in for the Sina Weibo SDK's WeiboAuth (not the real SDK): the app's key, redirect URL and
 * scope, which the stand-in sign-in does not need, so nothing is kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
