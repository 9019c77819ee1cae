/*
 * Draws a location pin and a field-of-view fan that turns with the device heading. The orientation
 * sensor listener writes rotateDegree and requests a redraw, setLocation moves the pin, and onDraw
 * places the fan and the pin from those values. The listener is registered in init and again on
 * attach, and unregistered on detach.
 */
package com.tc.db.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import com.tc.db.R;

public class DBMapVisionFieldView extends View {

	private float x;
	private float y;
	private float rotateDegree;
	/**
	 * The bitmaps and their sizes are static, decoded once and shared by every instance of this
	 * view.
	 */
	private static Bitmap point;
	private static Bitmap direction;
	private Matrix pointMatrix;// 大头针图片的矩阵
	private Matrix directionMatrix;// 扇形图片的矩阵
	private static int pointRadius;// 大头针图片的宽度
	private static int directionHeight;// 扇形图片的高度

	private SensorManager sensorManager;// 传感器管理器
	private Sensor sensor;// 方向传感器
	private SensorEventListener sensorEventListener;// 方向传感器监听器

	public DBMapVisionFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DBMapVisionFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DBMapVisionFieldView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Decoding happens only while either bitmap is still missing, so later instances reuse the
		// loaded ones.
		if (point == null || direction == null) {
			point = BitmapFactory.decodeResource(getResources(), R.drawable.db_site_location);
			direction = BitmapFactory.decodeResource(getResources(), R.drawable.db_direction);

			pointRadius = point.getWidth();
			directionHeight = direction.getHeight();
		}
		this.x = 0;
		this.y = 0;
		this.rotateDegree = 0;
		// 注册方向传感器监听器
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// The fan's left edge sits at the pin, so unrotated it points right; subtracting
				// 90 from the azimuth turns heading 0 into -90 (pointing up), and heading 90 into
				// 0 (pointing right).
				rotateDegree = event.values[0] - 90;
				postInvalidate();
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onDetachedFromWindow();
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		postInvalidate();
		// init runs again only when no sensor manager is held, and it registers the listener again
		// as well.
		if (sensorManager == null) {
			init(getContext());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		directionMatrix = new Matrix();
		// 先将扇形中心点移动到大头针中心点
		directionMatrix.postTranslate(x, y - directionHeight / 2);
		// 以大头针中心点为中心点旋转
		directionMatrix.postRotate(rotateDegree, x, y);
		// The fan is drawn before the pin, so the pin stays on top.
		canvas.drawBitmap(direction, directionMatrix, null);

		pointMatrix = new Matrix();
		// 将大头针中心点移动到传入点的位置
		pointMatrix.setTranslate(x - pointRadius / 2, y - pointRadius / 2);
		canvas.drawBitmap(point, pointMatrix, null);
	}

}
