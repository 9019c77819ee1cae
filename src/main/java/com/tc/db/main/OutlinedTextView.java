/*
 * Draws each text layout twice: first as a white stroke two density-independent pixels wide, then
 * TextView's normal fill on top. The fill covers the inner half of the stroke, so only a rim shows
 * around the glyphs.
 */
package com.tc.db.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has a white outline, so map titles stay readable on any tile.
 */
public class OutlinedTextView extends TextView {

	private static final int OUTLINE_COLOR = Color.WHITE;

	public OutlinedTextView(Context context) {
		super(context);
	}

	public OutlinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutlinedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is the text stroked wide under the normal fill, which super draws with the
		// same paint and the text colour.
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			// Two dp: on a density 3 screen this is a 6 px stroke, about half of it outside the
			// glyph edge.
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			paint.setColor(OUTLINE_COLOR);
			canvas.save();
			// This is the same offset TextView uses for its text, so the stroke lines up exactly
			// under the fill.
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			// The paint is shared with super.onDraw, so its style and width must be reset here or
			// the fill would also draw as an outline.
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
		}
		super.onDraw(canvas);
	}
}
