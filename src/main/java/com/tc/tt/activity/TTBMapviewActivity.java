/*
 * Hosts a TTMapviewFragment and configures it from intent extras in one of two modes. Without a
 * network connection, the map container is hidden, a no-connection view is shown, and the address
 * label shows a failure text. In navigation mode the page's own action bar is hidden and the
 * guide's point is passed as the destination. In view mode the map shows one guide, an area's
 * guides or all guides, and the fragment's address callback fills the address label.
 */
package com.tc.tt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.tc.TCUtil;
import com.tc.tt.TTData;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.fragment.TTMapviewFragment;

import java.util.ArrayList;

public class TTBMapviewActivity extends TTFragmentActivity {

	/**
	 * These intent extra keys are read in onCreate. If KEY_NAV_OR_VIEW is true, navigation mode is
	 * used; if it is false or absent, view mode is used.
	 */
	public static final String KEY_NAV_OR_VIEW = "KEY_NAV_OR_VIEW";
	public static final String KEY_GUIDE_ID = "KEY_GUIDE_ID";
	public static final String KEY_AREA_ID = "KEY_AREA_ID";
	private LinearLayout noConnectionView;
    private FrameLayout connectionView;

	private TextView tc_action_bar_title_adress;
	
	private TTMapviewFragment ttMapviewFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_guide_map);

        noConnectionView = (LinearLayout) findViewById(R.id.tt_activity_guide_map_noconnection_view);
        connectionView = (FrameLayout) findViewById(R.id.tt_activity_guide_map_fragment_view);

		tc_action_bar_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onBackPressed();
			}
		});
        tc_action_bar_title_adress = (TextView)findViewById(R.id.tc_action_bar_title_adress);

        if (!TCUtil.isNetAvailable(getApplicationContext())) {
            setNoConnectionView(true);
			tc_action_bar_title_adress.setText(R.string.tt_locate_failed);
        } else {
			boolean isNavOrView = getIntent().getBooleanExtra(KEY_NAV_OR_VIEW, false);
			// The fragment is looked up by id in the layout set above rather than created here.
			ttMapviewFragment = (TTMapviewFragment)getSupportFragmentManager().findFragmentById(R.id.tt_activity_guide_map_fragment);
			int guideId = getIntent().getIntExtra(KEY_GUIDE_ID, 0);
			TTData.TTGuide tmpGuide = TTData.getInstance().getGuideById(guideId);
			if(isNavOrView==true){
				findViewById(R.id.tt_fragment_guidemap_action_bar).setVisibility(View.GONE);
				// If the guide id is unknown in navigation mode, nothing is passed to the
				// fragment.
				if(tmpGuide!=null){
					ttMapviewFragment.setMode("MODE_NAVIGATION");
					ttMapviewFragment.setNavPoints(null, null, tmpGuide.getBaiduGeoPoint(), tmpGuide.name, tmpGuide.cityName);
				}
			}else{
				// view mode: show the given guide, or the guides of an area, or all guides
				ttMapviewFragment.setMode("MODE_VIEW");
				ttMapviewFragment.setLocationable(true);
				ttMapviewFragment.setTTMapviewEventListener(new TTMapviewFragment.TTMapviewEventListener() {
					
					@Override
					public void onReceiveLocation(BDLocation location) {}
					
					@Override
					public void onOverlayItemTap(TTData.TTGuide ttGuide) {}

					@Override
					public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
						// The address text is shown only when the result is non-null and the error
						// code is not -1; otherwise the failure string is shown.
						if(addrInfo!=null && error!=-1){
							tc_action_bar_title_adress.setText(addrInfo.strAddr);
						}else{
							tc_action_bar_title_adress.setText(R.string.tt_locate_failed);
						}
					}
				});
				// A known guide takes precedence: its name becomes the title and POI taps are
				// disabled. Otherwise the area id decides. For example, areaId 3 keeps only guides
				// whose areaid equals 3, while a missing or 0 area id shows every guide. POI taps
				// are enabled in both of those cases.
				if(tmpGuide!=null){
					setTitle(tmpGuide.name);
					ttMapviewFragment.setGuide(tmpGuide, false);
					ttMapviewFragment.setPoiClickable(false);
				}else{
					ttMapviewFragment.setPoiClickable(true);
					int areaId = getIntent().getIntExtra(KEY_AREA_ID, 0);
					if(areaId!=0){
						ArrayList<TTData.TTGuide> areaGuides = new ArrayList<TTData.TTGuide>();
						ArrayList<TTData.TTGuide> allGuides = TTData.getInstance().getAllGuides();
						for(TTData.TTGuide ttGuide : allGuides){
							if(ttGuide.areaid==areaId) areaGuides.add(ttGuide);
						}
						ttMapviewFragment.setGuides(areaGuides, true);
					}else{
						ArrayList<TTData.TTGuide> allGuides = TTData.getInstance().getAllGuides();
						ttMapviewFragment.setGuides(allGuides, true);
					}
				}
			}
		}
	}

    /**
     * Toggles the two containers so that only one is visible; passing true shows the no-connection
     * view.
     */
    private void setNoConnectionView(boolean oridnary) {
        if (oridnary) {
            noConnectionView.setVisibility(View.VISIBLE);
            connectionView.setVisibility(View.GONE);
        } else {
            noConnectionView.setVisibility(View.GONE);
            connectionView.setVisibility(View.VISIBLE);
        }
    }

}
