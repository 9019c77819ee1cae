package com.tc.tt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.tc.TCUtil;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTWebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTGuideBookActivity extends TTActivity {

	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Set by the lookup in onCreate and read by both the share handler and runJavaScript, which
	 * dereference it, so the lookup must find a book with the requested id.
	 */
	private TTData.TTGuideBook currentGuideBook;
	
	public static final String GUIDEBOOK_ID = "GUIDEBOOK_ID";
	public static final String SG_ID = "SG_ID";
	private int guidebookId;
	private int sgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_guidebook);
		progressDialog = new ProgressDialog(this);
		
		Intent intent = getIntent();
		// Both extras default to 0 when absent, and an SG_ID of 0 or less selects the recmd folder
		// instead of the per-SG_ID folder; for SG_ID 5 and GUIDEBOOK_ID 12 the path is
		// DB/5/guidebooks/12/index.html.
		sgId = intent.getIntExtra(SG_ID, 0);
		guidebookId = intent.getIntExtra(GUIDEBOOK_ID, 0);

		String uri = null;

		if (sgId > 0) {
			uri = TCUtil.getAssetSdcardHtmlPath(getAssets(), TTData.TT_ROOT,
					"DB/" + sgId + "/guidebooks/" + guidebookId + "/index.html");
		} else {
			uri = TCUtil.getAssetSdcardHtmlPath(getAssets(), TTData.TT_ROOT,
					"recmd/guidebooks/" + guidebookId + "/index.html");
		}
		
		// find the current guide book
		for (TTData.TTGuideBook i : TTData.getInstance().getGuideBooks(sgId, 0)) {
			if ( i.id == guidebookId ) {
				currentGuideBook = i;
				// The matched book's url is used only when the path lookup above returned null.
				if ( null == uri ) {
					uri = i.url;
				}
				break;
			}
		}
		
		// Last fallback, used when neither the path lookup nor a matched book gave an address.
		if ( null == uri ) {
			uri = "http://www.guides.example";
		}
		
		webView = (WebView) findViewById(R.id.tt_activity_guidebook_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TTWebViewClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				url = handleEvent(url);
				
				if ( url.startsWith("share://") ) {
					
					// like share://guide/18
					String[] shareUrl = url.split("://");
					int id = Integer.parseInt(shareUrl[1].split("/")[1]);
					
					// getGuide
					for (TTData.TTGuide i : TTData.getInstance().getAllGuides()) {
						if ( i.id == id ) {
							// Kept in a field because onActivityResult needs the same guide after
							// the comment screen returns.
							shareTTGuide = i;
							
							// The comment screen starts only if the current guide book also has an
							// item with this guide's id, and that item supplies the share text,
							// segment and picture.
							for ( TTData.TTGuideBook.TTGuideBookItem g : currentGuideBook.ttGuideBookItems ) {
								if (g.id != shareTTGuide.id)
									continue;
								
								Intent intent = new Intent(getApplicationContext(), DBCommentActivity.class);
								
								intent.putExtra("KEY_FROM_TT_OR_DB", true);
								intent.putExtra("COMMENT_POI_ID", i.id);
								intent.putExtra("COMMENT_POI_TYPE_ID", TCUtil.poiType2PoiTypeId("area"));
								intent.putExtra("COMMENT_RATING", (int)i.avgmark);
								intent.putExtra("COMMENT_RATE_COUNT", i.cmtcount);
								intent.putExtra("COMMENT_TYPE", 2);
								intent.putExtra("COMMENT_TITLE", i.name);
								intent.putExtra("COMMENT_CONTENT", getString(R.string.tt_guidebook_share_format, g.text, currentGuideBook.id, g.segment_id));
								String image = TTData.TT_ROOT + "recmd/" + g.image;
								intent.putExtra("COMMENT_PIC", image);
								// Request code 2 is the one onActivityResult handles.
								startActivityForResult(intent, 2);
								
								break;
							}
							break;
						}
					}
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page, including reloads, so init receives the current
				// shared ids each time.
				runJavaScript();
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
		});
		
		webView.loadUrl(uri);
	}
	
	@Override
	protected void onInitActionBar() {
		setTitle("攻略详情");
		setLeftJustBack();
	}

	private void runJavaScript() {
		// A book with no items skips the script call entirely.
		if (currentGuideBook.ttGuideBookItems.isEmpty()) return;
		
		int[] guidePoiIds = new int[currentGuideBook.ttGuideBookItems.size()];
		for (int i = 0; i < currentGuideBook.ttGuideBookItems.size(); i++) {
			TTData.TTGuideBook.TTGuideBookItem tempTtGuide = currentGuideBook.ttGuideBookItems.get(i);
			guidePoiIds[i] = tempTtGuide.id;
		}

		// isGuidesShared receives the item ids in book order, and its result is kept in sharedIds.
		sharedIds = isGuidesShared(guidePoiIds);
		String strValue = generateJsonString(sharedIds);
		
		// The page must define init, and the JSON is wrapped in single quotes, e.g.
		// init('{"guide":[3,7]}').
		webView.loadUrl("javascript:init('" + strValue + "')");
	}
	
	// Generate script for JavaScript
	private String generateJsonString(int[] sharedId) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		for (int i = 0; i < sharedId.length; i++) {
			jsonArray.put(sharedId[i]);
		}
		
		// If put throws, the exception is only logged and the method returns {} without the guide
		// key.
		try {
			jsonObject.put("guide", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	// Call back function. Used to receive message from comment activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				// shareTTGuide was set by the share link that started this request; after its
				// share count and quotas are updated, runJavaScript refreshes the page.
				setGuideShared(shareTTGuide.id);
				shareTTGuide.sharecount++;
				shareTTGuide.updateQuotas();
				runJavaScript();
				break;
			}
		}
	}

	private TTData.TTGuide shareTTGuide; // used for share
	private int[] sharedIds;

}
