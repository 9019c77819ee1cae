/*
 * Adapter for GalleryView whose items are Bitmaps, shown as square ImageViews of the owner's
 * itemSize with the image centred to fit.
 */
package com.melbevio.tt.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melbevio.tt.activity.common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
    /**
     * Every element must be a Bitmap, since getView casts it.
     */
    private List items = new ArrayList();

    /**
     * Returns the live list; GalleryView.setItemBitmap changes it in place and then notifies.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only a new view gets this setup; a recycled convertView keeps its existing settings.
        if (convertView == null) {
            ImageView imageView = new ImageView(owner.getContext());
            view = imageView;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new Gallery.LayoutParams(owner.itemSize, owner.itemSize));
        }
        else {
            view = convertView;
        }
        Bitmap bitmap = (Bitmap) items.get(position);
        Drawable drawable = ImageUtils.toDrawable(owner.getContext(), bitmap);
        // When the conversion yields null, a recycled view keeps the image it showed for an
        // earlier position.
        if (drawable != null) {
            ((ImageView) view).setImageDrawable(drawable);
        }
        return view;
    }

    public GalleryAdapter(GalleryView galleryView) {
        super();
        owner = galleryView;
    }

    final GalleryView owner;

}
