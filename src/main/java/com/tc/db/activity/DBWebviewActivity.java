/*
 * Shows a local or remote page in a WebView titled from an intent extra. A non-empty URL extra is
 * loaded first. Then a non-empty content extra is wrapped into the paragraph template and loaded
 * as HTML, so when both are given the content load comes second.
 */
package com.tc.db.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tc.db.DBActivity;
import com.tc.db.R;

public class DBWebviewActivity extends DBActivity {
	public static final String INTENT_KEY_CONTENT = "WEBVIEW_CONTENT";
	public static final String INTENT_KEY_TITLE = "WEBVIEW_TITLE";
	public static final String INTENT_KEY_URL = "WEBVIEW_URL";
	
	/**
	 * expandTemplate replaces ^1 with the content. For example, content "hi" becomes a body of
	 * <p>hi</p> with 1.5 line height.
	 */
	private String template = "<html><head><style>p{font-size: 100%; line-height:1.5}</style></head><body><p>^1</p></body></html>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_webview);
		setTitle(getIntent().getStringExtra(INTENT_KEY_TITLE));
		WebView webView = (WebView)findViewById(R.id.dbl_webview);
		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		if (!TextUtils.isEmpty(url))
			webView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
		String content = getIntent().getStringExtra(INTENT_KEY_CONTENT);
		if (!TextUtils.isEmpty(content))
			webView.loadDataWithBaseURL(null, TextUtils.expandTemplate(template, content).toString(), "text/html", "UTF-8", null);
	}

	@Override
	protected void onInitActionBar() {
		setLeftJustBack();
	}
}
