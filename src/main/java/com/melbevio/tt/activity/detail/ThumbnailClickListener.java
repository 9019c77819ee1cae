/*
 * Reports a thumbnail click to the strip's listener, using the index stored as the button's tag.
 */
package com.melbevio.tt.activity.detail;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {

	final ThumbnailStrip owner;

	ThumbnailClickListener(ThumbnailStrip thumbnailstrip) {
		owner = thumbnailstrip;
	}

	public void onClick(View view) {
			owner.listener.onItemClick2((Integer) view.getTag());
			
	}
}
