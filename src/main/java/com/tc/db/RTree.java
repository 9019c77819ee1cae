/*
 * Stores each rectangle as left, top, right and bottom at the same list position as its entry, and
 * search compares the query with every stored rectangle, so one search is one pass over all
 * inserted items. Entries stay until clear() empties both lists together.
 */
package com.tc.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps rectangles with an entry each and finds the entries whose rectangles overlap a query
 * rectangle. coords is the top-left corner (x, y) and dims the size (width, height). A plain list
 * is scanned, which is enough for the titles of one map.
 */
public class RTree<T> {

	private ArrayList<float[]> rects = new ArrayList<float[]>();

	private ArrayList<T> entries = new ArrayList<T>();

	public void insert(float[] coords, float[] dims, T entry) {
		rects.add(new float[] { coords[0], coords[1], coords[0] + dims[0], coords[1] + dims[1] });
		entries.add(entry);
	}

	/**
	 * Rectangles that only touch the query at an edge do not overlap it.
	 */
	public List<T> search(float[] coords, float[] dims) {
		float right = coords[0] + dims[0];
		float bottom = coords[1] + dims[1];
		List<T> results = new ArrayList<T>();
		for (int i = 0; i < rects.size(); i++) {
			float[] r = rects.get(i);
			// The comparisons on each axis are strict: for a query at x 0 with width 10, a
			// rectangle starting at x 10 is left out and one starting at 9.5 is included.
			if (r[0] < right && coords[0] < r[2] && r[1] < bottom && coords[1] < r[3]) {
				results.add(entries.get(i));
			}
		}
		return results;
	}

	public void clear() {
		rects.clear();
		entries.clear();
	}
}
