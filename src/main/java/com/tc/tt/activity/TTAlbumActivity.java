/*
 * Displays a guide's album images in a swipeable ViewPager. The guide id comes from the launching
 * intent, the albums come from the TTData singleton, and their non-empty image URLs go to
 * TTPagerAdapter.
 */
package com.tc.tt.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tc.TCUtil;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;

import java.util.ArrayList;

public class TTAlbumActivity extends TTActivity {

	public static final String INTENT_GUIDE_ID = "TTAlbumActivity_Intent_Guide_ID";
	
	private ViewPager viewPager;
	private TTPagerAdapter viewPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_album);
		
		// show viewpager
		viewPager = (ViewPager)findViewById(R.id.tt_activity_album_viewpager);
		viewPagerAdapter = new TTPagerAdapter(this);
		viewPager.setAdapter(viewPagerAdapter);
		// A missing extra yields id 0, which is passed to getGuideAlbums as is.
		int guideid = getIntent().getIntExtra(INTENT_GUIDE_ID, 0);
		ArrayList<TTData.TTAlbum> albums = TTData.getInstance().getGuideAlbums(guideid);
		ArrayList<String> thumbUrls = new ArrayList<String>();
		for(TTData.TTAlbum album : albums){
			if(TCUtil.isStringEmpty(album.imageurl)==false)
				thumbUrls.add(album.imageurl);
		}
		// The adapter is attached before its URLs are loaded, so notifyDataSetChanged is called to
		// refresh the pager.
		viewPagerAdapter.initWithUrls(thumbUrls);
		viewPagerAdapter.notifyDataSetChanged();
	}
}
