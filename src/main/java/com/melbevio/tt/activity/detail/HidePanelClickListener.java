/*
 * Closes the owner's full-screen overlay when one of its items is tapped and moves the inline
 * preview gallery to that same position; taps while the overlay is hidden do nothing.
 */
package com.melbevio.tt.activity.detail;

import android.view.View;
import android.widget.AdapterView;

class HidePanelClickListener implements AdapterView.OnItemClickListener {

    final DetailView owner;

    HidePanelClickListener(DetailView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        if (this.owner.overlayGallery.getVisibility() == View.VISIBLE) {
            this.owner.overlayGallery.setVisibility(View.GONE);
            this.owner.previewGallery.setSelection(position);
        }
    }
}
