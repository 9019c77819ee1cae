/*
 * Draws a square download badge: two concentric rings behind three stacked children, which are a
 * guide icon, a circular progress bar and a status image. onMeasure makes the view square, sizes
 * both ring strokes from the width and insets the children inside the rings. setGuideIcon and the
 * ring drawing therefore depend on a measure pass having run first. setProgress forwards to the
 * progress bar and redraws, and onDraw strokes the white outer ring and then the half-transparent
 * black inner ring.
 */
package com.tc.tt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.view.TCCircleProgressbar;

public class TTGuideDetailDownloadView extends RelativeLayout {
    /**
     * Stroke widths as fractions of the radius (half the measured width); the inner ring is five
     * times thicker than the outer one.
     */
    private static final float INNER_WIDTH_PERCENT = 0.1f, OUTER_WIDTH_PERCENT = 0.02f;
    /**
     * Alpha on the 0–255 scale, so 127 draws the inner ring at about half opacity.
     */
    private static final int HALF_TRANSPARENT_COLOR = 127;
    private int innerWidth, outerWidth;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF innerRectF = new RectF(), outerRectF = new RectF();

    private ImageView icon;
    private TCCircleProgressbar tcCircleProgressbar;
    private TextView percentTextView, sizeTextView, bottomTextView;
    private ImageView statusPic;
    private LinearLayout centerLayout;

    public TTGuideDetailDownloadView(Context context) {
        this(context, null);
    }

    public TTGuideDetailDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTGuideDetailDownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Children are added as icon, progress bar, status image; later children draw over earlier
        // ones, so the status image sits on top.
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setAdjustViewBounds(true);
        addView(icon);
        tcCircleProgressbar = new TCCircleProgressbar(context);
        addView(tcCircleProgressbar);
        statusPic = new ImageView(context);
        statusPic.setScaleType(ImageView.ScaleType.FIT_XY);
        statusPic.setAdjustViewBounds(true);
        addView(statusPic);
        centerLayout = new LinearLayout(context);
        centerLayout.setWillNotDraw(false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 200 gives radius 100, inner stroke 10 and outer stroke 2, so the inner
        // rect spans 5..195 and the outer 1..199. A stroke is centred on its path, and insetting
        // by half its width keeps each ring inside the view.
        int radius = getMeasuredWidth() / 2;
        innerWidth = (int) (radius * INNER_WIDTH_PERCENT);
        outerWidth = (int) (radius * OUTER_WIDTH_PERCENT);

        innerRectF.left = innerWidth / 2;
        innerRectF.top = innerWidth / 2;
        innerRectF.right = getMeasuredWidth() - innerWidth / 2;
        innerRectF.bottom = getMeasuredWidth() - innerWidth / 2;

        outerRectF.left = outerWidth / 2;
        outerRectF.top = outerWidth / 2;
        outerRectF.right = getMeasuredWidth() - outerWidth / 2;
        outerRectF.bottom = getMeasuredWidth() - outerWidth / 2;

        LayoutParams iconLayoutParams = (LayoutParams) icon.getLayoutParams();
        iconLayoutParams.width = LayoutParams.MATCH_PARENT;
        iconLayoutParams.height = LayoutParams.MATCH_PARENT;
        // Insetting by both stroke widths (12 in the example above) keeps the icon inside the
        // rings.
        iconLayoutParams.leftMargin = iconLayoutParams.topMargin = iconLayoutParams.rightMargin = iconLayoutParams.bottomMargin = innerWidth
                + outerWidth;

        LayoutParams progressLayoutParams = (LayoutParams) tcCircleProgressbar.getLayoutParams();
        progressLayoutParams.width = LayoutParams.MATCH_PARENT;
        progressLayoutParams.height = LayoutParams.MATCH_PARENT;
        progressLayoutParams.leftMargin = progressLayoutParams.topMargin = progressLayoutParams.rightMargin = progressLayoutParams.bottomMargin = innerWidth
                + outerWidth;

        progressLayoutParams.width = LayoutParams.MATCH_PARENT;
        progressLayoutParams.height = LayoutParams.MATCH_PARENT;
        progressLayoutParams.leftMargin = progressLayoutParams.topMargin = progressLayoutParams.rightMargin = progressLayoutParams.bottomMargin = innerWidth
                + outerWidth;
        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Height is forced to the width, so the circles drawn from the square rects stay round
        // whatever height the parent offers.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        invalidate();
    }

    public void setProgress(float percented) {
        tcCircleProgressbar.setProgress(percented);
        invalidate();
    }

    public void setProgress(int percented) {
        tcCircleProgressbar.setProgress(percented);
        invalidate();
    }

    /**
     * Decodes the bitmap at the size left inside the rings; before the first measure pass the
     * width and both strokes are 0.
     */
    public void setGuideIcon(String bitmapFilePath) {
        Bitmap bitmap = TCUtil.getBitmap(bitmapFilePath, getMeasuredWidth() - innerWidth - outerWidth, getMeasuredWidth()
                - innerWidth - outerWidth);
        icon.setImageBitmap(bitmap);
    }

    public void setStatusPic(int id) {
        statusPic.setImageResource(id);
    }

    public void setS() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerWidth);
        paint.setColor(Color.WHITE);
        // Start angle 270 is the top of the circle, and a 360 sweep closes the ring.
        canvas.drawArc(outerRectF, 270, 360, false, paint);
        paint.setStrokeWidth(innerWidth);
        paint.setColor(Color.BLACK);
        // setColor also replaces the alpha, so the alpha has to be set after it.
        paint.setAlpha(HALF_TRANSPARENT_COLOR);
        canvas.drawArc(innerRectF, 270, 360, false, paint);
        super.onDraw(canvas);
    }
}
