/*
 * Animated page turn: a curl sweeps in from the top-right corner to reveal a second page, then the
 * two pages trade roles and the turn repeats. A CurlAnimationThread calls stepAnimation and sleeps
 * frameDelay between frames, so touchPoint, pageIndex and frameDelay are shared with the UI
 * thread. Each onDraw derives the curve from touchPoint, paints both pages into the offscreen
 * frameBitmap and copies it onto the view.
 */
package com.melbevio.tt.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.melbevio.tt.activity.download3.FloatingWindow;
import com.melbevio.tt.activity.data.AppConfig;
import com.melbevio.tt.activity.download3.util.AppUtils;
import com.melbevio.tt.activity.download3.util.Constants;

public class PageCurlView extends View {
	private Context context;

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private int pageWidth;
	private int pageHeight;

	/**
	 * Front and back images, loaded from files named by Constants and the config's versionCode;
	 * the constructor takes the page size from currentPage.
	 */
	Bitmap currentPage = null;
	Bitmap nextPage = null;
	
	private Path frontPath;
	private Path backPath;

	PointF cornerPoint = new PointF();
	PointF touchPoint = new PointF();
	PointF anchorPoint = new PointF();

	/**
	 * The corner being turned; the constructor fixes it at (pageWidth, 0) and nothing here moves
	 * it.
	 */
	private int cornerX = 0;
	private int cornerY = 0;
	
	GradientDrawable frontShadowRight;
	GradientDrawable frontShadowLeft;
	GradientDrawable backShadowRight;
	GradientDrawable backShadowLeft;
	GradientDrawable foldShadowLeft;
	GradientDrawable foldShadowRight;
	
	GradientDrawable topShadow;
	GradientDrawable bottomShadow;
	
	PointF controlPointTop = new PointF();
	PointF controlPointEnd = new PointF();
	PointF controlPointLeft = new PointF();
	PointF pathPointTop = new PointF();
	PointF pathPointEnd = new PointF();
	PointF pathPointLeft = new PointF();
	float[] matrixValues = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 1};
	
	float midX;
	float midY;
	/**
	 * Distance from the touch point to the corner; a quarter of it is the width of the back-page
	 * shadow band.
	 */
	float curlLength;
	float angle;
	/**
	 * The back shadow band is this long, which is at least the page's diagonal because the page is
	 * clamped to the screen.
	 */
	float diagonal;

	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	
	boolean isCornerLeft;
	
	private Paint bitmapPaint;
	private CurlAnimationThread animator = null;
	private int pageIndex = 0;
	
	Rect pageRect = null;
	Paint shadowPaint;
	Paint fillPaint;
	
	ColorMatrixColorFilter colorFilter;
	Matrix matrix;
	/**
	 * Milliseconds the animation thread sleeps after a frame: 20 while turning, 3000 after a turn
	 * completes.
	 */
	int frameDelay = 20;
	int[] backShadowColors;
	int[] foldShadowColors;

	public PageCurlView(Context context, AppConfig appConfig) {
		super(context);
		this.context = context;
		
		currentPage = BitmapLoader.loadPage(context, AppUtils.getFile(context, Constants.FRONT_PAGE_NAME, appConfig.versionCode).getAbsolutePath());
		nextPage = BitmapLoader.loadNextPage(context, AppUtils.getFile(context, Constants.BACK_PAGE_NAME, appConfig.versionCode).getAbsolutePath());
		pageWidth = currentPage.getWidth();
		pageHeight = currentPage.getHeight();
		
        DisplayMetrics metric =   this.context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        
        screenWidth = width;
        screenHeight = height;
        diagonal = (float) Math.hypot(screenWidth, screenHeight);
        
        
        // A page that fits is drawn at its own size; otherwise both sides become the screen's, so
        // pageRect stretches the image to fill the screen.
        if (pageWidth <= screenWidth && pageHeight <= screenHeight) {
	    	pageRect = new Rect(0,0, pageWidth, pageHeight);
	    	this.cornerX = pageWidth;
		    this.cornerY = 0;
		    this.touchPoint.x = pageWidth;
		    this.touchPoint.y = 0;
	    } else if (pageWidth > screenWidth || pageHeight > screenHeight) {

	    	pageWidth = screenWidth;
	    	pageHeight = screenHeight;
	    	
	    	pageRect = new Rect(0,0, screenWidth, screenHeight);
	    	this.cornerX = pageWidth;
		    this.cornerY = 0;
		    this.touchPoint.x = pageWidth;
		    this.touchPoint.y = 0;
	    }

        animator = new CurlAnimationThread(this);
        
		frontPath = new Path();
		backPath = new Path();
        
		initShadows();

		// The offscreen frame matches the page size; drawPages renders into it through
		// frameCanvas.
		frameBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(frameBitmap);

		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		shadowPaint = new Paint();
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
		final ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[] {
				0.55f, 0, 0, 0, 80.0f, 
				0, 0.55f, 0, 0, 80.0f, 
				0, 0, 0.55f, 0, 80.0f,
				0, 0, 0, 0.2f, 0 });
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		matrix = new Matrix();
		
		// The thread starts as soon as the view is built, before it is attached or drawn.
		animator.setRunning(true);
		animator.start();
	}

	/**
	 * With the corner fixed at (pageWidth, 0) by the constructor, isCornerLeft ends up true.
	 */
	private void updateCornerState(float x, float y)
    {
    	// True for the page's top-right (or bottom-left) corner: the shadow then lies on the turned side.
    	if( cornerX == 0 && cornerY == pageHeight ||
    		cornerX == pageWidth && cornerY == 0 ) {
    		isCornerLeft = true;
    	}
    	else {
    		isCornerLeft = false;
    	}
    }
    
	/**
	 * Paints the revealed back page inside the curl, then a shadow band beside the fold.
	 */
	private void drawBackPage(Canvas canvas, Bitmap backPage) {
        int left = 0, right = 0;
        GradientDrawable backShadowDrawable = null;
        backPath.reset();
        backPath.moveTo(cornerPoint.x, cornerPoint.y);
        backPath.lineTo(pathPointTop.x, pathPointTop.y);
        backPath.lineTo(pathPointLeft.x, pathPointLeft.y);
        backPath.lineTo(pathPointEnd.x, pathPointEnd.y);
        backPath.lineTo(cornerX, cornerY);
        backPath.close();

        // Fold angle in degrees for the shadow; in the calculateCurve example, atan2(348 - 400,
        // 260 - 0) is about -11.3 degrees.
        angle = (float) Math.toDegrees(
        		Math.atan2(controlPointTop.x - cornerX, controlPointLeft.y - cornerY));
        
        // The band is a quarter of curlLength wide, on the side of cornerPoint chosen by
        // isCornerLeft; with curlLength = hypot(100, 20), about 102, the left case spans x 322 to
        // 347.
        if (isCornerLeft) {
        	left = (int) (cornerPoint.x);
        	right = (int) (cornerPoint.x + curlLength/4);
        	backShadowDrawable = backShadowLeft;
        }
        else {
        	left = (int) (cornerPoint.x - curlLength/4);
        	right = (int) (cornerPoint.x);
        	backShadowDrawable = backShadowRight;
        }

        canvas.save();
        // The back page and the rotated shadow show only inside the turned part, up to the fold.
        canvas.clipPath(frontPath);
        canvas.clipPath(backPath, Region.Op.INTERSECT);
        canvas.drawBitmap(backPage, null, pageRect, null);
        canvas.rotate(angle, cornerPoint.x, cornerPoint.y);
        backShadowDrawable.setBounds(left, 
        		(int)cornerPoint.y, 
        		right, 
        		(int)(cornerPoint.y + diagonal));
        backShadowDrawable.draw(canvas);
        canvas.restore();
	}

	/**
	 * Builds frontPath, the curled region bounded by the two Bezier curves and the touch point,
	 * then draws the page everywhere outside clipPath.
	 */
	private void drawFrontPage(Canvas canvas, Bitmap bitmap, Path clipPath) {
		frontPath.reset();
		frontPath.moveTo(cornerPoint.x, cornerPoint.y);
		frontPath.quadTo(controlPointTop.x, controlPointTop.y, controlPointEnd.x, controlPointEnd.y);
		frontPath.lineTo(touchPoint.x, touchPoint.y);
		frontPath.lineTo(anchorPoint.x, anchorPoint.y);
		frontPath.quadTo(controlPointLeft.x, controlPointLeft.y, pathPointEnd.x, pathPointEnd.y);
		frontPath.lineTo(cornerX, cornerY);
		frontPath.close();
		
		canvas.save();
		// drawPages passes frontPath itself, so the page is cut away exactly where the curl is
		// drawn.
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		canvas.drawBitmap(bitmap, null, pageRect, null);
		canvas.restore();
    }
	 
	// Computes the Bezier control and end points of the curl from the touch point and the corner.
	private void calculateCurve() {

		// touchPoint must differ from the corner in both x and y, or the float divisions below
		// give infinite or NaN values.
		midX = (touchPoint.x + cornerX) / 2;
		midY = (touchPoint.y + cornerY) / 2;

		// Both control points sit where the perpendicular bisector of touch and corner crosses the
		// corner's row and column. Example with corner (400, 0) and touch (300, 20): mid (350,
		// 10), controlPointTop.x = 350 - 100 / 50 = 348, controlPointLeft.y = 10 - 2500 / -10 =
		// 260.
		controlPointTop.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
		controlPointTop.y = cornerY;
		controlPointLeft.x = cornerX;
		controlPointLeft.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

		// The curves start half the control point's distance further from the corner: 348 - 52 / 2
		// = 322 in the example, and pathPointEnd.y = 260 + 260 / 2 = 390.
		cornerPoint.x = controlPointTop.x - (cornerX - controlPointTop.x) / 2;
		cornerPoint.y = cornerY;

		pathPointEnd.x = cornerX;
		pathPointEnd.y = controlPointLeft.y - (cornerY - controlPointLeft.y) / 2;

		curlLength = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);

		// Ends of the two curves near the touch point, where the touch-to-control lines meet the
		// line from cornerPoint to pathPointEnd.
		controlPointEnd = getIntersection(touchPoint, controlPointTop, cornerPoint, pathPointEnd);
		anchorPoint = getIntersection(touchPoint, controlPointLeft, cornerPoint, pathPointEnd);
		// Midpoints of the quadratic curves, from B(0.5) = (P0 + 2 P1 + P2) / 4; backPath uses
		// them as its inner edge.
		pathPointTop.x = (cornerPoint.x + 2 * controlPointTop.x + controlPointEnd.x) / 4;
		pathPointTop.y = (2 * controlPointTop.y + cornerPoint.y + controlPointEnd.y) / 4;
	
		pathPointLeft.x = (pathPointEnd.x + 2 * controlPointLeft.x + anchorPoint.x) / 4;
		pathPointLeft.y = (2 * controlPointLeft.y + pathPointEnd.y + anchorPoint.y) / 4;
	}

	private void initShadows() {
		int colors[] = { 0x333333, 0xB0333333 };
		
		frontShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		frontShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		backShadowColors = new int[] { 0xff111111, 0x111111 };
		
		backShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
		backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
		backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		foldShadowColors = new int[] { 0x80111111 , 0x111111 };
		foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldShadowColors);
		foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldShadowColors);
		foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, foldShadowColors);
		topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldShadowColors);
		bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
   /**
    * Intersection of the line through p1 and p2 with the line through p3 and p4, using slope a and
    * y-intercept b for each. For (0,0)-(2,2) and (0,2)-(2,0): a1 = 1, b1 = 0, a2 = -1, b2 = 2,
    * giving (1, 1). Vertical or parallel lines divide by zero and give infinite or NaN
    * coordinates.
    */
   public PointF getIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
      PointF result = new PointF();
      float a1 = (p2.y - p1.y) / (p2.x - p1.x);
   
      float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);
   
      float a2 = (p4.y - p3.y) / (p4.x - p3.x);
   
      float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);
   
      result.x = (b1 - b2) / (a2 - a1);
      result.y = a1 * result.x + b1;
      return result;
   }
   
	/**
	 * pageIndex picks which image is turned and which is revealed; drawFrontPage must go first
	 * because drawBackPage clips to the frontPath it builds.
	 */
	public void drawPages() {
		if (pageIndex == 0) {
			drawFrontPage(frameCanvas, currentPage, frontPath);
			drawBackPage(frameCanvas, nextPage);
		} else {
			drawFrontPage(frameCanvas, nextPage, frontPath);
			drawBackPage(frameCanvas, currentPage);
		}
	}
	
	// Moves the curl point one step; after a full turn it resets, pauses and swaps the pages.
	public void stepAnimation() {
		// Each frame moves the touch point 10 px left and 2 px down; with pageWidth 400 it starts
		// at x 400 and reaches -200 after 60 frames of 20 ms sleep.
		if (this.touchPoint.x > -pageWidth/2) {
	    	frameDelay = 20;
			this.touchPoint.x = this.touchPoint.x - 10;
			this.touchPoint.y = this.touchPoint.y + 2;
	    } else {
	         // Back at the corner, the next frame waits 3000 ms and the pages trade roles.
	         this.touchPoint.x = pageWidth;
	         this.touchPoint.y = 0;
	         
		    if (pageIndex == 0) {
		    	frameDelay = 3000;
		    	pageIndex = 1;
		    } else {
		    	frameDelay = 3000;
		    	pageIndex = 0;
		    }
		    
		}
		updateCornerState(touchPoint.x, touchPoint.y);
		
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		canvas.drawColor(0xe0000000);
		frameCanvas.drawColor(0xffAAAAAA);
		
		
		calculateCurve();
		drawPages();
		
		// With no FloatingWindow layout params, or a window smaller than the screen in either
		// direction, the frame goes at the origin. A window at least screen-sized centers it: an
		// 800 x 1200 page on a 1080 x 1920 screen lands at (140, 360).
		if (FloatingWindow.getInstance(context).getLayoutParams() == null) {
			canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
		} else {
			if (FloatingWindow.getInstance(context).getLayoutParams().width >= screenWidth && FloatingWindow.getInstance(context).getLayoutParams().height >= screenHeight) {
				canvas.drawBitmap(frameBitmap, screenWidth/2-pageWidth/2, screenHeight/2-pageHeight/2, bitmapPaint);
			} else if (FloatingWindow.getInstance(context).getLayoutParams().width < screenWidth && FloatingWindow.getInstance(context).getLayoutParams().height < screenHeight){
				canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
			} else {
				canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
			}
			
		}
		
	}

	@Override
	protected void onMeasure(int width, int height) {
		// Reports the page size whatever the parent offers, so the view is exactly one frame in
		// size.
		setMeasuredDimension(pageWidth, pageHeight);
	}
}
