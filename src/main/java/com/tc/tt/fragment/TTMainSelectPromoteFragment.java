/*
 * Shows the promoted content as a local HTML page in a WebView and turns the page's link
 * navigations into app actions. Each URL first goes through handleEvent from TTWebViewClient, and
 * the string it returns is matched by prefix to open a web page screen, switch tabs on the parent
 * TTMainSelectFragment, open one area's guide list, or fall through to the base client.
 * mainSelectFragment must be set before the page is used for the tab-switching links to work.
 */
package com.tc.tt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.tt.TTData;
import com.tc.tt.TTWebViewClient;
import com.tc.tt.activity.TTGuideAreaActivity;
import com.tc.tt.activity.TTWebViewActivity;

/**
 * 导览主界面包含的翻转2区域的精选部分
 */
public class TTMainSelectPromoteFragment extends Fragment {
    WebView webView;
    /**
     * Set by TTMainSelectFragment when it creates this fragment; while null, tab-switching links
     * are left to the WebView.
     */
    TTMainSelectFragment mainSelectFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new TTWebViewClient(getActivity()){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String subfix = handleEvent(url);
                // Returning true tells the WebView the link was consumed; every matched prefix
                // keeps this unless a branch clears it.
                boolean handled = true;

                // Plain http links open in TTWebViewActivity rather than inside this embedded
                // page.
                if (subfix.startsWith("http://"))
                {
                    Intent intent = new Intent(getActivity(), TTWebViewActivity.class);
                    intent.putExtra(TTWebViewActivity.URL_NAME, subfix);
                    startActivity(intent);
                }
                else if (subfix.startsWith("app://promote"))
                {
                }
                else if (subfix.startsWith("app://guidelist/areas"))
                {
                    // Without a parent fragment the link is not consumed, so the WebView handles
                    // it itself.
                    if (TTMainSelectPromoteFragment.this.mainSelectFragment != null)
                    {
                        TTMainSelectPromoteFragment.this.mainSelectFragment.onClick(TTMainSelectPromoteFragment.this.mainSelectFragment.tt_main_midview_tab_bar_button2);
                    }
                    else
                    {
                        handled = false;
                    }
                }
                else if (subfix.startsWith("app://guidelist/area/"))
                {
                    subfix = subfix.substring("app://guidelist/area/".length());
                    int aid = Integer.parseInt(subfix);
                    Intent intent = new Intent(getActivity(), TTGuideAreaActivity.class);
                    TTData.TTArea area = TTData.getInstance().getAreaById(aid);
                    // An id unknown to TTData starts nothing, yet the link still counts as
                    // handled.
                    if (area != null) {
                        intent.putExtra("TTGUIDEGRID_INTENT_AREA_ID", area.id);
                        intent.putExtra("TTGUIDEGRID_INTENT_AREA_NAME", area.areaname);
                        startActivity(intent);
                    }
                }
                else if (subfix.startsWith("app://guidelist/nearby"))
                {
                    if (TTMainSelectPromoteFragment.this.mainSelectFragment != null)
                    {
                        TTMainSelectPromoteFragment.this.mainSelectFragment.onClick(TTMainSelectPromoteFragment.this.mainSelectFragment.tt_main_midview_tab_bar_button3);
                    }
                    else
                    {
                        handled = false;
                    }
                }
                else if (subfix.startsWith("app://home/repliedComments"))
                {
                }
                else if (subfix.startsWith("http://"))
                {
                    Intent intent = new Intent(getActivity(), TTWebViewActivity.class);
                    intent.putExtra(TTWebViewActivity.URL_NAME, subfix);
                    startActivity(intent);
                }
                else
                {
                    // Any other link goes to TTWebViewClient, which is given the string returned
                    // by handleEvent rather than the raw URL.
                    handled = super.shouldOverrideUrlLoading(view, subfix);
                }

                return handled;
            }

            // Hooks from TTWebViewClient that send slide and category positions to TCTrackAgent as
            // strings.
            @Override
            protected void onEventSlides(int slideno) {
                TCTrackAgent.onEvent("HomeSlidesShow", "position", String.valueOf(slideno));
            }

            @Override
            protected void onEventAdvlocation(int advid) {
                TCTrackAgent.onEvent("HomeCategory", "position", String.valueOf(advid));
            }
        });
        // Loads the page from the app's assets through TCUtil's asset URL helper.
        webView.loadUrl(TCUtil.assetsFile2WebView("recmd/index.html"));
        return webView;
    }


}
