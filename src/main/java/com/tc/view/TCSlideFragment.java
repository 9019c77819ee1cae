/*
 * Holds a middle fragment in an above container and a side fragment in a behind container, both
 * children of a SlideLayout. showLeftFragment and showRightFragment put the side fragment in
 * place, size the behind container and slide the above container aside; showMidFragment slides it
 * back to offset 0. A slide is a Scroller stepped by slideStep on the handler every 16 ms, and
 * when the return to the middle ends the side fragment is hidden. showing is shared by the
 * listener callbacks, the end of a slide and touch handling. onCreateView must have run before any
 * show call.
 */
package com.tc.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tc.R;

/**
 * Shows a middle fragment above and slides a left or right fragment in beside it. The middle part
 * keeps the given width visible; a tap on that part slides the middle fragment back.
 */
public class TCSlideFragment extends Fragment {

	public interface TCSlideFragmentListener {
		public void onLeftShow(Fragment midFragment, Fragment leftFragment);
		public void onRightShow(Fragment midFragment, Fragment rightFragment);
		public void onMidShowFromLeft(Fragment formerMidFragment, Fragment toShowMidFragment);
		public void onMidShowFromRight(Fragment formerMidFragment, Fragment toShowMidFragment);
	}

	private static final int SHOWING_MID = 0;
	private static final int SHOWING_LEFT = 1;
	private static final int SHOWING_RIGHT = 2;
	private static final int SLIDE_DURATION = 250;

	private TCSlideFragmentListener tcSlideFragmentListener;
	private Handler handler = new Handler();
	private SlideLayout slideLayout;
	private FrameLayout aboveContainer;
	private FrameLayout behindContainer;
	private Fragment midFragment;
	private Fragment sideFragment;
	/**
	 * Set as a slide starts, so touch handling and the end of the slide see the target state.
	 */
	private int showing = SHOWING_MID;

	public void setTCSlideFragmentListener(TCSlideFragmentListener tcSlideFragmentListener) {
		this.tcSlideFragmentListener = tcSlideFragmentListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		slideLayout = new SlideLayout(getActivity());
		behindContainer = (FrameLayout) inflater.inflate(R.layout.tc_slide_fragment_behind_container, slideLayout, false);
		aboveContainer = (FrameLayout) inflater.inflate(R.layout.tc_slide_fragment_above_container, slideLayout, false);
		// Added first, so the behind container is drawn under the above one.
		slideLayout.addView(behindContainer);
		slideLayout.addView(aboveContainer);
		return slideLayout;
	}

	@Override
	public void onDestroyView() {
		// A pending step would otherwise run against the destroyed views.
		handler.removeCallbacks(slideStep);
		super.onDestroyView();
	}

	/**
	 * Puts the fragment in the middle (a new one replaces the former) and slides it back when a side
	 * fragment is showing.
	 */
	public void showMidFragment(Fragment fragment) {
		Fragment formerMid = midFragment;
		// The same fragment is not replaced again; it only slides back.
		if (fragment != midFragment) {
			midFragment = fragment;
			getFragmentManager().beginTransaction().replace(R.id.tc_slide_fragment_above_container, fragment).commit();
		}
		// Read before showing changes, to choose the callback. No callback is made when the middle
		// was already showing, and callbacks come as the slide starts, not when it ends.
		int former = showing;
		showing = SHOWING_MID;
		slideTo(0);
		if (tcSlideFragmentListener != null) {
			if (former == SHOWING_LEFT) {
				tcSlideFragmentListener.onMidShowFromLeft(formerMid, fragment);
			} else if (former == SHOWING_RIGHT) {
				tcSlideFragmentListener.onMidShowFromRight(formerMid, fragment);
			}
		}
	}

	/**
	 * Slides the middle fragment right so that midVisibleWidth of it stays at the right edge.
	 */
	public void showLeftFragment(Fragment fragment, int midVisibleWidth) {
		showSide(fragment, midVisibleWidth, SHOWING_LEFT);
		if (tcSlideFragmentListener != null) {
			tcSlideFragmentListener.onLeftShow(midFragment, fragment);
		}
	}

	/**
	 * Slides the middle fragment left so that midVisibleWidth of it stays at the left edge.
	 */
	public void showRightFragment(Fragment fragment, int midVisibleWidth) {
		showSide(fragment, midVisibleWidth, SHOWING_RIGHT);
		if (tcSlideFragmentListener != null) {
			tcSlideFragmentListener.onRightShow(midFragment, fragment);
		}
	}

	private void showSide(Fragment fragment, int midVisibleWidth, int side) {
		if (fragment != sideFragment) {
			sideFragment = fragment;
			getFragmentManager().beginTransaction().replace(R.id.tc_slide_fragment_behind_container, fragment).commit();
		}
		// Shown again, a reused side fragment hears onHiddenChanged(false).
		getFragmentManager().beginTransaction().show(fragment).commit();
		// Before the first layout the width is 0, so the screen width stands in.
		int width = aboveContainer.getWidth() > 0 ? aboveContainer.getWidth() : getResources().getDisplayMetrics().widthPixels;
		// The side fragment gets the part the middle one leaves free.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) behindContainer.getLayoutParams();
		// Showing right with midVisibleWidth 100 gives a left margin of 100, so the side fragment
		// starts where the visible middle strip ends.
		params.leftMargin = side == SHOWING_RIGHT ? midVisibleWidth : 0;
		params.rightMargin = side == SHOWING_LEFT ? midVisibleWidth : 0;
		behindContainer.setLayoutParams(params);
		showing = side;
		// Width 720 and midVisibleWidth 120 give offset 600 for the left side (middle moved right)
		// and -600 for the right side.
		slideTo(side == SHOWING_LEFT ? width - midVisibleWidth : midVisibleWidth - width);
	}

	private void slideTo(int x) {
		// At the target already, no slide starts and the end-of-slide hiding does not run.
		if (slideLayout.offset == x) {
			return;
		}
		behindContainer.setVisibility(View.VISIBLE);
		// Slides from the current offset to x over 250 ms.
		slideLayout.scroller.startScroll(slideLayout.offset, 0, x - slideLayout.offset, 0, SLIDE_DURATION);
		handler.removeCallbacks(slideStep);
		handler.post(slideStep);
	}

	private Runnable slideStep = new Runnable() {
		@Override
		public void run() {
			// Returns false once finished; getCurrX() then holds the final value.
			boolean sliding = slideLayout.scroller.computeScrollOffset();
			slideLayout.setOffset(slideLayout.scroller.getCurrX());
			if (sliding) {
				handler.postDelayed(this, 16);
			} else if (showing == SHOWING_MID) {
				// Hidden under a fully shown middle fragment, the side one needs no drawing.
				behindContainer.setVisibility(View.INVISIBLE);
				getFragmentManager().beginTransaction().hide(sideFragment).commit();
			}
		}
	};

	/**
	 * Keeps the middle container moved by offset and takes a tap on its visible part while a side
	 * fragment shows.
	 */
	private class SlideLayout extends FrameLayout {

		private Scroller scroller;
		/**
		 * Current horizontal shift of the above container in pixels, positive to the right.
		 */
		private int offset = 0;

		public SlideLayout(Context context) {
			super(context);
			scroller = new Scroller(context);
		}

		private void setOffset(int x) {
			// offsetLeftAndRight moves by a difference, so offset must always equal the shift
			// already applied.
			aboveContainer.offsetLeftAndRight(x - offset);
			offset = x;
			invalidate();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Layout puts the container back at its place, so the shift is applied again after
			// every layout.
			aboveContainer.offsetLeftAndRight(offset);
		}

		private boolean isOnMid(MotionEvent ev) {
			// True only while a side fragment shows and the touch lands on the visible strip of
			// the middle container.
			return showing != SHOWING_MID && ev.getX() >= aboveContainer.getLeft() && ev.getX() < aboveContainer.getRight();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Intercepting keeps the middle fragment's own views from getting touches while it is
			// pushed aside.
			return isOnMid(ev) || super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (!isOnMid(ev)) {
				return super.onTouchEvent(ev);
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The tap completes on lift and slides back with the same middle fragment, so no
				// replace happens.
				showMidFragment(midFragment);
			}
			return true;
		}
	}
}
