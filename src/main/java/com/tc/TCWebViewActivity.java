/*
 * Shows a titled web page or a short text wrapped in HTML, both taken from the launching Intent's
 * extras. The URL, if present, is loaded first. The content, if also present, is put into the
 * template and loaded afterwards, replacing the page.
 */
package com.tc;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

public class TCWebViewActivity extends TCActivity {
	
	public static final String INTENT_KEY_TITLE = "WEBVIEW_TITLE";
	
	public static final String INTENT_KEY_URL = "WEBVIEW_URL";
	
	public static final String INTENT_KEY_CONTENT = "WEBVIEW_CONTENT";
	
	/**
	 * ^1 is the placeholder that TextUtils.expandTemplate fills with the content extra. The
	 * content is inserted as given, so any HTML markup in it is rendered.
	 */
	private String template = "<html><head><style>p{font-size: 100%; line-height:1.5}</style></head><body><p>^1</p></body></html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_simple_webview_layout);
		setTitle(getIntent().getStringExtra(INTENT_KEY_TITLE));
		
		WebView webView = (WebView) findViewById(R.id.tc_simple_webview);
		
		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
		}
		
		String content = getIntent().getStringExtra(INTENT_KEY_CONTENT);
		if(!TextUtils.isEmpty(content)){
			CharSequence text = TextUtils.expandTemplate(template,  content);
			// With a null base URL, relative links inside the content have nothing to resolve
			// against.
			webView.loadDataWithBaseURL(null, text.toString(), "text/html",  "UTF-8", null);
		}
	}
	@Override
	protected void onInitActionBar() {
		setLeftJustBack();
	}
}
