/*
 * A ListView with two additions. First, header and footer views tagged as self-touch views keep
 * their touches from being intercepted by the list whenever a controller reports that the touch
 * lies inside them. Second, an adapter that implements SectionIndexer gets an index scroller,
 * which is drawn over the list and offered touches first. The scroller follows adapter changes,
 * size changes and an auto-hide mode in which a fling shows it.
 */
package com.tc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;

public class TCListView extends ListView {
	
	/**
	 * A tag key: a header or footer whose tag under this key is Boolean.TRUE is recorded as a
	 * self-touch view.
	 */
	public static final int TAG_IS_SELF_TOUCH_EVENT_VIEW = -7;
	private ArrayList<View> selfTouchEventViews = new ArrayList<View>();
	private TCSelfTouchEventController selfTouchEventController;
	
	private TCListViewIndexScroller indexScroller;
	
	private boolean isIndexScrollerAutoHide;
	private GestureDetector indexScrollerGestureDetector;
	
	/**
	 * Decides whether the event position x,y, in the list's coordinates, falls inside the given
	 * view.
	 */
	public interface TCSelfTouchEventController {
		public boolean isWithinView(View view, int x, int y);
	}
	
	public TCListView(Context context) {
        this(context, null);
    }

    public TCListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    @Override
    public void addHeaderView (View v) {
    	// Routes through the three-argument overload, so every add path records the view.
    	addHeaderView(v, null, true);
    }
    
    @Override
    public void addHeaderView (View v, Object data, boolean isSelectable) {
    	super.addHeaderView(v, data, isSelectable);
    	addHeaderFooterView(v);
    }
	
    @Override
    public void addFooterView (View v) {
    	addFooterView(v, null, true);
    }
    
    @Override
    public void addFooterView (View v, Object data, boolean isSelectable) {
    	super.addFooterView(v, data, isSelectable);
    	addHeaderFooterView(v);
    }
    
    /**
     * The tag is read only here, so it must be set before the view is added.
     */
    private void addHeaderFooterView(View v) {
		Object object = v.getTag(TAG_IS_SELF_TOUCH_EVENT_VIEW);
		if (object != null && object instanceof Boolean) {
			boolean isSelfTouchEventView = (Boolean)object;
			if (isSelfTouchEventView) {
				selfTouchEventViews.add(v);
			}
		}
	}
    
    public void setTCSelfTouchEventController(TCSelfTouchEventController selfTouchEventController) {
		this.selfTouchEventController = selfTouchEventController;
	}
    
	/**
	 * The fling detector is created only once, the first time auto-hide is enabled, and kept
	 * afterwards.
	 */
	public void setTCIndexScrollerAutoHide(boolean isIndexScrollerAutoHide) {
		this.isIndexScrollerAutoHide = isIndexScrollerAutoHide;
		if (this.isIndexScrollerAutoHide && indexScrollerGestureDetector == null) {
			indexScrollerGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (indexScroller != null) {
						indexScroller.show();
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}
		if (indexScroller != null) {
			// Resends the current size so the scroller lays itself out again in the new mode.
			indexScroller.onSizeChanged(getWidth(), getHeight(), 0, 0);
			indexScroller.setTCIndexScrollerAutoHide(this.isIndexScrollerAutoHide);
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A SectionIndexer adapter gets a scroller that is created once and reused; any other
		// adapter hides the scroller and drops it.
		if (adapter instanceof SectionIndexer) {
			if (indexScroller == null) {
				indexScroller = new TCListViewIndexScroller(getContext(), this);
			}
			indexScroller.setAdapter(adapter);
			setTCIndexScrollerAutoHide(isIndexScrollerAutoHide);
		} else {
			if (indexScroller != null) {
				indexScroller.hide();
				indexScroller = null;
			}
		}
	}
	
	// Keeps the index scroller informed about the new size.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (indexScroller != null) {
			indexScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The scroller is drawn after the list so it appears on top.
		super.draw(canvas);
		if (indexScroller != null) {
			indexScroller.draw(canvas);
		}
	}
	   
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the event to the child under the touch instead of letting the
		// list start a scroll.
		if (selfTouchEventController != null) {
			for (View view : selfTouchEventViews) {
				if (selfTouchEventController.isWithinView(view, (int)ev.getX(), (int)ev.getY())) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res;
		// The scroller gets the first claim; if it consumes the event, the list does not scroll.
		// Otherwise the detector only watches for a fling.
		if (indexScroller != null && indexScroller.onTouchEvent(ev)) {
			res = true;
		} else {
			if (isIndexScrollerAutoHide) {
				indexScrollerGestureDetector.onTouchEvent(ev);
			}
			res = super.onTouchEvent(ev);
		}
		return res;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException while drawing children is caught and printed to stderr
		// instead of propagating.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			System.err.println("FFFFFFFFFFFFFFFFFFFUCKing ListView dispatchDraw IndexOutOfBoundsException !!!!!!!!!");
		}
	}
	
}
