/*
 * A ScrollView that, like TCListView, leaves touches to registered self-touch views whenever the
 * controller places the event inside one. It also tells a listener when a drag ends at the bottom
 * and when scrolling stops. Stop detection starts at finger-up and polls the scroll position every
 * 500 ms until two samples match.
 */
package com.tc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public class TCScrollView extends ScrollView {

	private ArrayList<View> selfTouchEventViews = new ArrayList<View>();
	private TCListView.TCSelfTouchEventController selfTouchEventController;
	
	private TCScrollListener tcScrollListener;
	
	private Handler scrollHandler;
	
	public interface TCScrollListener {
		public void onScroll2Bottom();
		public void onScrollStop();
	}
	
	public TCScrollView(Context context) {
        this(context, null);
    }

    public TCScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
    	// preY persists across polls. For example, scrolling from 300 to 800 and lifting compares
    	// 800 with 300, so it re-posts. A later sample of 800 matches, so it reports the stop and
    	// clears pending polls.
    	scrollHandler = new Handler() {
        	private int preY = 0;
			private int nowY;
			public void handleMessage(Message msg) {
				nowY = getScrollY();  
                if(preY == nowY){  
                	if (tcScrollListener != null) {
                		tcScrollListener.onScrollStop();
                	}
                    this.removeMessages(0);
                    return;
                }  
                this.sendEmptyMessageDelayed(0, 500);
                preY=nowY;
            }
        };
    }
    
	/**
	 * A view that is already registered is not added twice.
	 */
	public void setTCSelfTouchEventView(View view) {
		if (!selfTouchEventViews.contains(view)) {
			selfTouchEventViews.add(view);
		}
	}
    
    public void setTCSelfTouchEventController(TCListView.TCSelfTouchEventController selfTouchEventController) {
		this.selfTouchEventController = selfTouchEventController;
	}
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (selfTouchEventController != null) {
			for (View view : selfTouchEventViews) {
				if (selfTouchEventController.isWithinView(view, (int)ev.getX(), (int)ev.getY())) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Also replaces any OnTouchListener set earlier. Only a move followed by an up counts, so a
	 * plain tap triggers neither callback.
	 */
	public void setTCScrollListener(TCScrollListener tcScrollListener) {
		this.tcScrollListener = tcScrollListener;
		
		this.setOnTouchListener(new OnTouchListener() {
			private boolean moved = false;
	       	public boolean onTouch(View v, MotionEvent event) {
	       		if (event.getAction() == MotionEvent.ACTION_MOVE) {
	       			moved = true;
	       		}
	       		if (moved && event.getAction() == MotionEvent.ACTION_UP) {
	       			moved = false;
	       			// At the bottom when the scroll offset plus the viewport height reaches the
	       			// child's height; for example, 1200 + 800 >= 2000.
	       			if ((getScrollY() + getHeight()) >= (getChildAt(0).getMeasuredHeight())) {
						TCScrollView.this.tcScrollListener.onScroll2Bottom();
					}
	       			scrollHandler.sendEmptyMessage(0);	
	       		}
	       		// Returns false so ScrollView still handles the event itself.
	       		return false;
	       	}
	    });
	}
}
