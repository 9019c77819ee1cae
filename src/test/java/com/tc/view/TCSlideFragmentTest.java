package com.tc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCSlideFragmentTest {

	public static class HostActivity extends FragmentActivity {
		TCSlideFragment slide = new TCSlideFragment();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			root.setId(7);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(7, slide).commit();
		}
	}

	private final List<Object> calls = new ArrayList<Object>();

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private void tap(View view, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void slidesLeftAndRightBesideTheMiddleAndTellsTheListener() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		TCSlideFragment slide = activity.slide;
		slide.setTCSlideFragmentListener(new TCSlideFragment.TCSlideFragmentListener() {
			public void onLeftShow(Fragment mid, Fragment left) { calls.addAll(Arrays.asList("left", mid, left)); }
			public void onRightShow(Fragment mid, Fragment right) { calls.addAll(Arrays.asList("right", mid, right)); }
			public void onMidShowFromLeft(Fragment former, Fragment mid) { calls.addAll(Arrays.asList("midFromLeft", former, mid)); }
			public void onMidShowFromRight(Fragment former, Fragment mid) { calls.addAll(Arrays.asList("midFromRight", former, mid)); }
		});
		Fragment mid = new Fragment(), left = new Fragment(), right = new Fragment(), mid2 = new Fragment();
		slide.showMidFragment(mid);
		settle();
		View above = activity.findViewById(R.id.tc_slide_fragment_above_container);
		int width = above.getWidth();
		assertTrue(width > 100);
		assertTrue(mid.isAdded());
		assertEquals(0, above.getLeft());
		assertTrue(calls.isEmpty());

		slide.showLeftFragment(left, 50);
		settle();
		assertTrue(left.isAdded());
		assertEquals(width - 50, above.getLeft());
		assertEquals(Arrays.asList("left", mid, left), calls);

		// A tap on the 50 pixels of the middle left in sight slides it back.
		tap(slide.getView(), width - 25);
		settle();
		assertEquals(0, above.getLeft());
		assertEquals(Arrays.asList("midFromLeft", mid, mid), calls.subList(3, 6));

		slide.showRightFragment(right, 40);
		settle();
		assertTrue(right.isAdded());
		assertFalse(left.isAdded());
		assertEquals(40 - width, above.getLeft());
		assertEquals(40, activity.findViewById(R.id.tc_slide_fragment_behind_container).getLeft());

		slide.showMidFragment(mid2);
		settle();
		assertTrue(mid2.isAdded());
		assertFalse(mid.isAdded());
		assertEquals(0, above.getLeft());
		assertEquals(Arrays.asList("right", mid, right, "midFromRight", mid, mid2), calls.subList(6, 12));
	}
}
