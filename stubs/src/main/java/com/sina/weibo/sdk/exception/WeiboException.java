/*
 * Stand-in for the Sina Weibo SDK's WeiboException (not the real SDK): only the parameter type of
 * WeiboAuthListener.onWeiboException; the stand-in never raises it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
