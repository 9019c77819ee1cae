/*
 * Receives the index of the thumbnail clicked in a ThumbnailStrip.
 */
package com.melbevio.tt.activity.detail;

public interface OnItemClickListener {
	void onItemClick2(int index);

}
