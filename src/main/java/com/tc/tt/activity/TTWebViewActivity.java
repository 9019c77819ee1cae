/*
 * URL_NAME is the base activity's INTENT_KEY_URL under another name, so both names set the same
 * extra.
 */
package com.tc.tt.activity;

import com.tc.TCWebViewActivity;

/**
 * Web screen for a page URL, started with URL_NAME; the page title, if wanted, goes in
 * INTENT_KEY_TITLE.
 */
public class TTWebViewActivity extends TCWebViewActivity {

	public static final String URL_NAME = INTENT_KEY_URL;
}
