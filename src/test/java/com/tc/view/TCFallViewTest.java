package com.tc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCFallViewTest {

	private final List<Integer> heights = new ArrayList<Integer>(Arrays.asList(100, 30, 30, 50));
	private int clicked = -1;

	private final TCBaseFallAdapter adapter = new TCBaseFallAdapter() {
		@Override
		public int getCount() {
			return heights.size();
		}

		@Override
		public View getView(int position) {
			View cell = new View(RuntimeEnvironment.getApplication());
			cell.setMinimumHeight(heights.get(position));
			return cell;
		}
	};

	@Test
	public void fillsTheShortestColumnAndAppendsNewCells() {
		TCFallView fallView = new TCFallView(RuntimeEnvironment.getApplication());
		View footer = new View(RuntimeEnvironment.getApplication());
		fallView.setWeight(new int[] { 1, 1 }, footer);
		fallView.setOnTCFallItemClickListener(new OnTCFallItemClickListener() {
			@Override
			protected void onTCFallItemClick(int position) {
				clicked = position;
			}
		});
		fallView.setAdapter(adapter);
		ViewGroup content = (ViewGroup) fallView.getChildAt(0);
		ViewGroup columns = (ViewGroup) content.getChildAt(0);
		ViewGroup left = (ViewGroup) columns.getChildAt(0), right = (ViewGroup) columns.getChildAt(1);
		assertSame(footer, content.getChildAt(1));
		// 100 | 30 + 30 + 50
		assertEquals(1, left.getChildCount());
		assertEquals(3, right.getChildCount());
		View first = left.getChildAt(0);

		heights.add(20);
		adapter.notifyDataSetAdded();
		assertEquals(2, left.getChildCount());
		assertSame(first, left.getChildAt(0));
		assertEquals(3, right.getChildCount());

		left.getChildAt(1).performClick();
		assertEquals(4, clicked);

		heights.clear();
		adapter.notifyDataSetChanged();
		assertEquals(0, left.getChildCount() + right.getChildCount());
	}
}
