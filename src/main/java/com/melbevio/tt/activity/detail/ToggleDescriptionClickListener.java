/*
 * Toggles the owner's description between a five-line clip and its full length each time the text
 * or its arrow is tapped, swapping the arrow image to match and flipping the shared collapsed
 * flag.
 */
package com.melbevio.tt.activity.detail;

import android.view.View;

import com.melbevio.tt.activity.download3.util.BitmapDrawables;

class ToggleDescriptionClickListener implements View.OnClickListener {

    final DetailView owner;

    ToggleDescriptionClickListener(DetailView view) {
        this.owner = view;
    }

    @Override
    public void onClick(View view) {
        try {
            if (this.owner.collapsed) {
                // Expand: a large line count effectively removes the limit
                this.owner.descriptionView.setMaxLines(Integer.MAX_VALUE);
                this.owner.expandButton
                        .setImageDrawable(BitmapDrawables
                                .getDrawable(this.owner.context, 13));
                this.owner.collapsed = false;
            } else {
                // Five matches the limit DetailView sets at construction, so collapsing returns
                // the text to its first look.
                this.owner.descriptionView.setMaxLines(5);
                this.owner.expandButton.setImageDrawable(BitmapDrawables
                        .getDrawable(this.owner.context, 1));
                this.owner.collapsed = true;
            }
        } catch (Exception ignored) {
        }
    }
}
