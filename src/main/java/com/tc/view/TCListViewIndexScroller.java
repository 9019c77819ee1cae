/*
 * Draws a rounded bar of section labels over a ListView and turns touches on it into list
 * selections. The owning list passes its onSizeChanged, draw and onTouchEvent calls here;
 * onSizeChanged places the bar and setAdapter supplies the SectionIndexer, both needed before the
 * bar draws or takes touches. isShowing, isTouching and isAutoHide are shared by drawing and touch
 * handling, and every change calls invalidate on the list. With auto hide on, show() posts hide()
 * on the handler 2000 ms later.
 */
package com.tc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Bar of section letters along the right edge of a list. Touching or dragging on it moves the
 * list to that section. With auto hide it shows only after a fling and goes again 2 s later.
 */
public class TCListViewIndexScroller {

	private ListView listView;
	private SectionIndexer indexer;
	private Object[] sections;
	private float density;
	private RectF barRect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isAutoHide = false;
	/**
	 * Starts true; setTCIndexScrollerAutoHide sets it to the opposite of auto hide.
	 */
	private boolean isShowing = true;
	private boolean isTouching = false;
	private Handler handler = new Handler();
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public TCListViewIndexScroller(Context context, ListView listView) {
		this.listView = listView;
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * density);
	}

	public void setAdapter(ListAdapter adapter) {
		indexer = (SectionIndexer) adapter;
		// The sections are read once, so call setAdapter again if the indexer's sections change.
		sections = indexer.getSections();
	}

	public void setTCIndexScrollerAutoHide(boolean isAutoHide) {
		this.isAutoHide = isAutoHide;
		isShowing = !isAutoHide;
		listView.invalidate();
	}

	public void show() {
		isShowing = true;
		listView.invalidate();
		if (isAutoHide) {
			// Removing the pending hide first makes each show restart the 2 s count.
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, 2000);
		}
	}

	public void hide() {
		isShowing = false;
		listView.invalidate();
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		float margin = 4 * density;
		// The bar is 20 dp wide and 4 dp in from the right, top and bottom: at density 2 and w =
		// 720 it spans x 672 to 712.
		barRect.set(w - margin - 20 * density, margin, w - margin, h - margin);
	}

	public void draw(Canvas canvas) {
		if (!isShowing || sections == null || sections.length == 0) {
			return;
		}
		// Darker background while a finger is on the bar.
		paint.setColor(isTouching ? 0x99000000 : 0x40000000);
		canvas.drawRoundRect(barRect, 5 * density, 5 * density, paint);
		paint.setColor(Color.WHITE);
		float cellHeight = barRect.height() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			// ascent() is negative, so this centres the text in its cell: the baseline lies half
			// of (cell height minus text height) below the text top.
			float baseline = barRect.top + cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, paint);
		}
	}

	/**
	 * Returns true when the event belongs to the bar.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture belongs to the bar only if it starts inside the shown bar; moves and the
			// final up are taken only after that.
			if (isShowing && sections != null && sections.length > 0 && barRect.contains(ev.getX(), ev.getY())) {
				isTouching = true;
				scrollToSection(ev.getY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (isTouching) {
				scrollToSection(ev.getY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isTouching) {
				isTouching = false;
				if (isAutoHide) {
					// With auto hide, lifting the finger restarts the 2 s count, so the bar stays
					// up after use.
					show();
				}
				listView.invalidate();
				return true;
			}
			return false;
		}
		return false;
	}

	private void scrollToSection(float y) {
		// Maps y into a section by proportion: a bar 260 px high with 26 sections sends y 135 px
		// below its top to section 13. The clamp catches drags above or below the bar.
		int section = (int) ((y - barRect.top) * sections.length / barRect.height());
		section = Math.max(0, Math.min(sections.length - 1, section));
		listView.setSelection(indexer.getPositionForSection(section));
		listView.invalidate();
	}
}
