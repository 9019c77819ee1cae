/*
 * Adapter that feeds a PreviewGallery from a list of bitmaps, showing each in a square ImageView
 * whose side is the gallery's itemWidth.
 */
package com.melbevio.tt.activity.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melbevio.tt.activity.download3.util.BitmapDrawables;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {

	final PreviewGallery owner;
	/**
	 * setBitmaps replaces the whole list, while PreviewGallery.replaceBitmap edits it in place, so
	 * this is the caller's own list object.
	 */
	List bitmaps;

	GalleryAdapter(PreviewGallery previewgallery) {
		super();
		bitmaps = new ArrayList();
		owner = previewgallery;
	}

	public List getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(List list) {
		bitmaps = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int i) {
		return bitmaps.get(i);
	}

	public long getItemId(int i) {
		// Ids are just positions, so they change whenever the list changes.
		return (long) i;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup) {
		View view;
		
        // Only new views get the size and scale type; recycled views already carry them.
        if (convertView == null) {
        	ImageView imageView = new ImageView(owner.getContext());
        	view = imageView;
        	imageView.setAdjustViewBounds(true);
        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	imageView.setLayoutParams(new Gallery.LayoutParams(owner.itemWidth, owner.itemWidth));
      } else {
            view = convertView;
      }
		Bitmap bitmap = (Bitmap) bitmaps.get(position);

		// Null entries are skipped, leaving whatever drawable the view already shows.
		if (bitmap != null) {
			Drawable drawable = BitmapDrawables.toDrawable(owner.getContext(), bitmap);
			((ImageView) view).setImageDrawable(drawable);
		}
		return view;
	}
}
