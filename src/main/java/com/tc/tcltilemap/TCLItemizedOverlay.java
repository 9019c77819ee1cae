/*
 * Holds a list of point-of-interest items, draws an optional background fill and then every item
 * in list order, and hands single taps to a listener for each item the tap hits. A tap stops at
 * the first item whose listener call returns true; scrolls are always claimed and other touch
 * events never are.
 */
package com.tc.tcltilemap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标兴趣点管理，该类不继承MapLayer，只继承Overlay，故不须实现MapLayer中方法，负责抽象Item初始化，值更新，以及绘制
 * 
 */
public abstract class TCLItemizedOverlay<Item extends TCLOverlayItem> extends
		TCLOverlay {

	/**
	 * add rejects equal items, but getItemList and getOverlayItemList return this same live list,
	 * so callers can change it without that check.
	 */
	private List<Item> item_list = new ArrayList<Item>();

	/**
	 * 当前Overlay兴趣点点击监听器
	 */
	private TCLOverlayItem.TCLOnOverlayItemListener overlay_item_listener;

	/**
	 * 当前Overlay背景颜色
	 */
	private int bg_color;

	public TCLItemizedOverlay() {
	}

	/**
	 * 设置Overlay兴趣点点击监听器
	 */
	public void setOverlayItemListener(
			TCLOverlayItem.TCLOnOverlayItemListener overlay_item_listener) {
		this.overlay_item_listener = overlay_item_listener;
	}

	/**
	 * 设定Overlay背景色
	 */
	public void setOverlayBackgroundColor(int color) {
		bg_color = color;
	}

	@Override
	public boolean onTouchEvent(TCLLayersMapView mapview, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(TCLLayersMapView mapview, MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {

		return true;

	}

	@Override
	public boolean onSingleTapUp(TCLLayersMapView mapview, MotionEvent e) {

		// With no listener set, taps are never consumed and items are not hit-tested.
		if (overlay_item_listener != null) {
			int xScreen = (int) e.getX();
			int yScreen = (int) e.getY();
			int size = item_list.size();

			for (int i = 0; i < size; i++) {
				Item marker = item_list.get(i);
				/* 遍历分发是否被点击 */
				if (marker.tapPintInRect(mapview,
						mapview.toMapPoint(new Point(xScreen, yScreen)))) {
					/* 调用兴趣点被点击了 */
					if (overlay_item_listener.onSingleTapUp(mapview, marker)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void draw(TCLLayersMapView mapview, Canvas canvas) {
		int size = item_list.size();

		// A color of 0 skips the fill; the fill is drawn first so items paint over it.
		if (bg_color != 0) {
			canvas.drawColor(bg_color);
		}

		for (int i = 0; i < size; i++) {
			Item marker = item_list.get(i);
			marker.draw(canvas, mapview);
		}
	}

	public void update() {

	}

	public List<Item> getItemList() {
		return item_list;
	}

	public void add(Item item) {
		if (!item_list.contains(item))
			item_list.add(item);

	}

	public void clear() {
		item_list.clear();
	}

	public List<Item> getOverlayItemList() {
		return item_list;
	}
}
