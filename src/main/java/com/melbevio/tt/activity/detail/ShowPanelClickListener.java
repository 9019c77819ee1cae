/*
 * Opens the owner's full-screen overlay gallery whenever an item in the inline preview gallery is
 * tapped, scrolled to the tapped item's position.
 */
package com.melbevio.tt.activity.detail;

import android.view.View;
import android.widget.AdapterView;

class ShowPanelClickListener implements AdapterView.OnItemClickListener {

    final DetailView owner;

    ShowPanelClickListener(DetailView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        this.owner.overlayGallery.setVisibility(View.VISIBLE);
        this.owner.overlayGallery.setSelection(position);
    }
}
