/*
 * Pages through a list of image URLs, creating a new image view for each page that loads its URL
 * and fills the page with a center crop. initWithUrls replaces the list; the caller must then
 * notify the pager of the change, since it does not do so itself. A click listener set through
 * setOnItemClickListener is attached only to pages created afterwards.
 */
package com.tc.tt.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tc.view.TCProgressbarImageView;

import java.util.ArrayList;
import java.util.List;

public class TTPagerAdapter extends PagerAdapter{

	private Context context;
	private ArrayList<String>albumUrls;
	private View.OnClickListener mClickListener = null;
	
	/**
	 * Package-private, so only classes in this package create it.
	 */
	TTPagerAdapter(Context context){
		this.albumUrls = new ArrayList<String>();
		this.context = context;
	}
	
	/**
	 * Copies the URLs into the adapter's own list.
	 */
	public void initWithUrls(List<String> imageUrls){
		albumUrls.clear();
		for(String imageurl : imageUrls){
			albumUrls.add(imageurl);
		}
	}
	
	@Override
	public int getCount() {
		return albumUrls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key is the view that instantiateItem returned.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = albumUrls.get(position);
		View itemView = createView(url);
		container.addView(itemView);
		// The listener is attached only when a page is created, so it should be set before the
		// pager builds its pages.
		if(mClickListener != null){
			itemView.setOnClickListener(mClickListener);
		}
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is not kept, so a page that is scrolled back to is created and loaded again.
		container.removeView((View)object);
	}
	
	private View createView(String url){
		TCProgressbarImageView imageView = new TCProgressbarImageView(context);
		imageView.setImageURL(url, null);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

}
