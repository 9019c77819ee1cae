package com.tc.weibo;

/**
 * Tencent Weibo client. The app creates none (TTApplication.createTCTencentWeibo returns null),
 * so only the type is needed.
 */
public class TCTencentWeibo {
}
