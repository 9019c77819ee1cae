/*
 * Hosts a WebView whose title and URL may be given before or after its view exists, and either way
 * they end up applied to the view. onCreateView sets up the action bar, turns off caching and
 * turns on JavaScript, then routes link clicks, page titles and downloads through three listeners.
 * Last, it clears the cache and loads any stored URL. Only http(s) links that leave the current
 * page open another screen, so this page stays where it is. goBack must only be called after
 * onCreateView has set webView.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.TTWebViewClient;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTWebViewActivity;

//只能被Activity所控制的网页
public class TTWebviewFragment extends TTMainBaseFragment {
    /**
     * May be called before the view exists. The value is kept and applied in onCreateView, and the
     * page title later overwrites it through onReceivedTitle.
     */
    public void setTitle(String title) {
        // The title is stored before the view check, so onCreateView can show a title set early.
        this.title = title;
        if (tc_action_bar_title != null)
        {
            tc_action_bar_title.setText(title);
        }
    }

    /**
     * Until setTitle or a page title arrives, the action bar title is empty.
     */
    private String title = "";
    /**
     * Before onCreateView this only stores the URL, which is loaded there; after it, the URL loads
     * immediately.
     */
    public void setUrl(String url) {
        this.url = url;
        // A null URL is stored but loads nothing, which leaves the current page in place.
        if (this.webView != null && url != null)
        {
            this.webView.loadUrl(url);
        }
    }

    private String url = null;
    /**
     * Null until onCreateView runs; setUrl checks this to choose between storing and loading.
     */
    private WebView webView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View activityLayout = inflater.inflate(R.layout.tt_fragment_webview, null);
        // The action bar is set up from the inflated layout before its left button and title are
        // set below.
        this.initTCActionbarFromView(activityLayout);
        this.setLeftAction(com.tc.R.drawable.tc_action_bar_three, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = TTWebviewFragment.this.getActivity();
                // Only a host activity implementing the listener reacts to the left button; with
                // any other host the click does nothing.
                if (activity instanceof TTMainFragment.TTMainMidActionBarListener){
                    ((TTMainFragment.TTMainMidActionBarListener)activity).actionBarLeftButtonClicked();
                }
            }
        }, TC_NO_RES_ID, TC_NO_RES_ID, null);
        // Shows a title stored by setTitle before the view existed.
        tc_action_bar_title.setText(title);

        webView = (WebView)activityLayout.findViewById(R.id.tt_fragment_webview);
        // With no caching, and the cache cleared before the first load, pages are always fetched
        // fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript is turned on for the pages shown here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TTWebViewClient(getActivity()){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean used = false;
                // Routing uses the URL that handleEvent returns, not the raw link: from a loaded
                // page, a returned https URL different from the current one opens a new screen and
                // yields true.
                String actionurl = handleEvent(url);
                String origurl = null;
                // The page now shown, or null if nothing has loaded yet.
                origurl = view.getUrl();
                // A link from a blank or not-yet-loaded page, or to the current URL, is not
                // redirected here. It goes to the super handling and may load in place.
                if (origurl == null || origurl.equalsIgnoreCase("about:blank") || origurl.equals(actionurl)) { //防止第一次加载或者同一个页面的blank刷新
                } else if (actionurl.startsWith("http:") || actionurl.startsWith("https:")) {
                    // Other http(s) links open in a new TTWebViewActivity, so this fragment stays
                    // on its page.
                    Intent intent = new Intent(getActivity(), TTWebViewActivity.class);
                    intent.putExtra(TTWebViewActivity.URL_NAME, actionurl);
                    startActivity(intent);
                    // Returning true tells the WebView not to load the link itself.
                    used = true;
                }
                if (!used) {
                    // The super handler receives the raw url, not actionurl.
                    used = super.shouldOverrideUrlLoading(view, url);
                }
                return used;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The view's current title is taken, not the title parameter, and it overwrites
                // any title set through setTitle.
                TTWebviewFragment.this.setTitle(view.getTitle());
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an external app through ACTION_VIEW, and this view then
                // steps back one page if its history allows.
                Intent viewaction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewaction);
                goBack();
            }
        });
        // Passing true also deletes the cache files on disk, and this happens before the first
        // load below.
        webView.clearCache(true);
        // With no stored URL the view stays blank until setUrl is called.
        if (url != null){
            webView.loadUrl(url);
        }
        return activityLayout;
    }

    /**
     * Returns true when the WebView took the back step; false means it had no history and did
     * nothing.
     */
    public boolean goBack() {
        // Without back history the view is not touched, so after a download started from the first
        // page this fragment stays where it is.
        if (webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return false;
        }
    }
}
