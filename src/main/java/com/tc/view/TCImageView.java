/*
 * An ImageView that shows images and backgrounds fetched by URL through a shared HTTP client and
 * cache, and can round its corners when drawing. Setting a URL first cancels the previous request
 * for that slot. It then shows the cached bitmap at once if there is one; otherwise it downloads,
 * stores the stream in the cache, and reloads from the cache only if the view still wants that
 * URL. Corner radius and crop mode come from XML attributes or the setters and are read at load
 * and draw time.
 */
package com.tc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tc.R;
import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.net.httpclient.TCHttpCache;
import com.tc.net.httpclient.TCHttpClient;
import com.tc.net.httpclient.TCHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;

public class TCImageView extends ImageView {

	/**
	 * Static, so every instance shares one client; the user agent is set once when the class
	 * loads.
	 */
	protected static TCHttpClient httpClient = new TCHttpClient(TCApplication.appName, TCApplication.appVersionCode, false);
	
	static {
		httpClient.setUserAgent("");
	}
	
	private float mCornerRadius = 0;//圆角的大小
	/**
	 * When true, a loaded bitmap is center-cropped to the view's measured size.
	 */
	private Boolean cropToView = false;
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private String imageUrl;
	private String backgroundUrl;
	/**
	 * Reused by onDraw so no rect is allocated each frame.
	 */
	private RectF rectF = new RectF();//RectF与Rect表示矩形的类

    public TCImageView(Context context) {
        this(context, null);
    }

    public TCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
           // Styleable index 0 is the corner radius dimension and index 1 is the crop flag; this
           // is skipped in the layout editor.
           TypedArray array =  context.obtainStyledAttributes(attrs, R.styleable.TCImageView, defStyle, 0);
           if(array != null)
           {
               mCornerRadius = array.getDimension(0, 0);
               cropToView = array.getBoolean(1, false);
               array.recycle();
           }
        }
    }
    
	public void setCornerRadius(float cornerRadius) {
		mCornerRadius = cornerRadius;
	}
	
	public void setCropToView(Boolean crop) {
		cropToView = crop;
	}
	
    public void setImageURL(String imageUrl) {
    	setImageURL(imageUrl, null);
    }
    
    /**
     * The listener gets true on a cache hit or on a finished download for the current URL; if the
     * download fails, it is not called.
     */
    public void setImageURL(String imageUrl, final TCStatusListener onImageLoadedListener) {
    	String oldImageUrl = this.imageUrl;
    	if (oldImageUrl != null) {
    		httpClient.cancalRequestByUrl(oldImageUrl);
    	}
    	
    	this.imageUrl = imageUrl;
    	if (loadBitmapFromCache(imageUrl)) {
    		if (onImageLoadedListener != null) {
    			onImageLoadedListener.onTCStatus(true, null);
    		}
		} else {
			final String queryUrl = imageUrl;
			httpClient.get(queryUrl, new TCHttpResponseHandler<InputStream>() {
				@Override
				public void onSuccess(final InputStream content) {
					TCHttpCache.sharedCache().set(queryUrl, content, new TCHttpCache.TCHttpCacheSavedListener() {
						@Override
						public void cacheSaved(String cacheKey) {
							// The URL check drops results for a URL this view has since been
							// switched away from; the bitmap is decoded from the cache entry named
							// by cacheKey.
							if (TCImageView.this.imageUrl.equals(queryUrl) && loadBitmapFromCache(cacheKey) && onImageLoadedListener != null) {
								onImageLoadedListener.onTCStatus(true, null);
							}
						}
					});
				}
			});
		}
    }
    
    /**
     * Follows the same flow as setImageURL, but for the background drawable.
     */
    public void setBackgroundURL(String backgroundUrl, final TCStatusListener onImageLoadedListener) {
    	String oldImageUrl = this.backgroundUrl;
    	if (oldImageUrl != null) {
    		httpClient.cancalRequestByUrl(oldImageUrl);
    	}
    	
    	this.backgroundUrl = backgroundUrl;
    	if (loadBitmapAsBackgroundFromCache(backgroundUrl)) {
    		if (onImageLoadedListener != null) {
    			onImageLoadedListener.onTCStatus(true, null);
    		}
		} else {
			final String queryUrl = backgroundUrl;
			httpClient.get(queryUrl, new TCHttpResponseHandler<InputStream>() {
				@Override
				public void onSuccess(final InputStream content) {
					TCHttpCache.sharedCache().set(queryUrl, content, new TCHttpCache.TCHttpCacheSavedListener() {
						@Override
						public void cacheSaved(String cacheKey) {
							if (TCImageView.this.backgroundUrl.equals(queryUrl) && loadBitmapAsBackgroundFromCache(queryUrl) && onImageLoadedListener != null) {
								onImageLoadedListener.onTCStatus(true, null);
							}
						}
					});
				}
			});
		}
    }
    
    private Boolean loadBitmapFromCache(String url) {
    	InputStream imgStream = TCHttpCache.sharedCache().get(url);
		if (imgStream != null) {
			// Returns true only if the stream also closes cleanly; a close failure returns false
			// even though the bitmap is already shown.
			Bitmap bmp = BitmapFactory.decodeStream(imgStream);
			if (cropToView) {
				// Measures the view first so the measured width and height are valid for cropping;
				// OPTIONS_RECYCLE_INPUT frees the full-size bitmap.
				TCUtil.measureView(this);
				bmp = ThumbnailUtils.extractThumbnail(bmp, getMeasuredWidth(), getMeasuredHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			setImageBitmap(bmp);
	        try {
				imgStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
    }
    
    private Boolean loadBitmapAsBackgroundFromCache(String url) {
    	InputStream imgStream = TCHttpCache.sharedCache().get(url);
		if (imgStream != null) {
			// The whole stream is decoded into a drawable that becomes the view background.
			setBackgroundDrawable(new BitmapDrawable(imgStream));
	        try {
				imgStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable maiDrawable = getDrawable();
		// Only a bitmap drawable with a positive radius gets rounded; anything else draws
		// normally.
		if (maiDrawable != null && maiDrawable instanceof BitmapDrawable && mCornerRadius > 0) {//代表是图片并要实现圆角效果
			Paint paint = ((BitmapDrawable)maiDrawable).getPaint();
			Rect bitmapBounds = maiDrawable.getBounds();
			rectF.set(bitmapBounds);

			// Maps the drawable bounds through the image matrix, so the layer and the round rect
			// match where the bitmap lands in the view.
			getImageMatrix().mapRect(rectF);

			// An offscreen layer keeps SRC_IN compositing against the round rect alone, not
			// against pixels already on the canvas.
			int saveCount = canvas.saveLayer(rectF, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			
			paint.setAntiAlias(true);//设置画笔的锯齿效果
			// Clears the layer to transparent, so the round rect painted next is the only opaque
			// area.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, paint);

			Xfermode oldMode = paint.getXfermode();
			// SRC_IN keeps bitmap pixels only where the black round rect was painted, which cuts
			// the corners. The paint belongs to the drawable, so its old mode is put back
			// afterwards.
			paint.setXfermode(xfermode);
			super.onDraw(canvas);
			paint.setXfermode(oldMode);
			canvas.restoreToCount(saveCount);
		} else {
			super.onDraw(canvas);
		}
	}
	
}
