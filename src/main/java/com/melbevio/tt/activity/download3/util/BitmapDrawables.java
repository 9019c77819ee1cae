/*
 * Draws each picture on demand into a new ARGB bitmap, using an IMAGES row of width and height in
 * dp, a colour and a shape; rows 0 and 5 are empty. toDrawable wraps a bitmap as a plain drawable.
 * getNinePatch builds a stretchable nine-patch with a hand-made chunk, so a button scales without
 * distorting its corners.
 */
package com.melbevio.tt.activity.download3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The component's pictures by index, drawn in code as plain shapes (it ships no resources):
 * 1/13 description arrow collapsed/expanded, 2/3 action area and pressed (nine-patch), 4 action
 * icon, 6/7 "another batch" button, 8/9 view button, 10 screenshot placeholder, 11/12 gallery
 * indicator and selected, 14/15 finish button, 16 close button.
 */
public class BitmapDrawables {
	/**
	 * Shape codes are read from the fourth value of each row; OVAL and CLOSE both fall to the
	 * default branch.
	 */
	private static final int RECT = 0, OVAL = 1, ROUND = 2, DOWN = 3, UP = 4, LEFT = 5, CLOSE = 6;

	/** Width and height in dp, colour, shape. */
	private static final int[][] IMAGES = { null,
			{ 20, 12, 0xff747778, DOWN }, { 48, 40, 0xff2e9e4f, ROUND }, { 48, 40, 0xff1b6b33, ROUND },
			{ 24, 24, Color.WHITE, DOWN }, null, { 28, 28, 0xff31c7ce, OVAL }, { 28, 28, 0xff1f8a8f, OVAL },
			{ 48, 40, 0xff3d7fd1, RECT }, { 48, 40, 0xff274f82, RECT }, { 120, 180, 0xffd8d8d8, RECT },
			{ 8, 8, 0xffb9bcbd, OVAL }, { 8, 8, 0xff31c7ce, OVAL }, { 20, 12, 0xff747778, UP },
			{ 48, 40, 0xff8a8a8a, LEFT }, { 48, 40, 0xff4a4a4a, LEFT }, { 28, 28, 0xffd9534f, CLOSE } };

	/** A new bitmap of the picture, or null for an index without one. */
	public static Bitmap getBitmap(Context context, int index) {
		// Out-of-range indexes and the empty rows give null instead of throwing.
		if (index < 0 || index >= IMAGES.length || IMAGES[index] == null) {
			return null;
		}
		int[] image = IMAGES[index];
		// Example: row 2 at density 2 gives 96 x 80 pixels.
		int w = AppUtils.dpToPx(context, image[0]);
		int h = AppUtils.dpToPx(context, image[1]);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(image[2]);
		RectF all = new RectF(0, 0, w, h);
		Path path = new Path();
		// Filled shapes are drawn inside the switch, while triangles only build the path. The path
		// is drawn after the switch, and for filled shapes it is empty and draws nothing.
		switch (image[3]) {
		case RECT:
			canvas.drawRect(all, paint);
			break;
		case ROUND:
			// The corner radius is a fifth of the height, so an 80 px button gets 16 px corners.
			canvas.drawRoundRect(all, h / 5F, h / 5F, paint);
			break;
		case DOWN:
			// DOWN runs from the two top corners to the bottom middle, and UP mirrors it.
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			path.lineTo(w / 2F, h);
			break;
		case UP:
			path.moveTo(0, h);
			path.lineTo(w, h);
			path.lineTo(w / 2F, 0);
			break;
		case LEFT:
			// The base is the vertical line at three quarters of the width, and the tip sits a
			// quarter in at half height, so the triangle points left.
			path.moveTo(w * 0.75F, 0);
			path.lineTo(w * 0.75F, h);
			path.lineTo(w * 0.25F, h / 2F);
			break;
		default:
			canvas.drawOval(all, paint);
			// Adds a white X over the circle, its stroke an eighth of the width, spanning 30% to
			// 70% of each side.
			if (image[3] == CLOSE) {
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(w / 8F);
				canvas.drawLine(w * 0.3F, h * 0.3F, w * 0.7F, h * 0.7F, paint);
				canvas.drawLine(w * 0.7F, h * 0.3F, w * 0.3F, h * 0.7F, paint);
			}
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// Null passes through, so getDrawable returns null for an index without a picture.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getDrawable(Context context, int index) {
		return toDrawable(context, getBitmap(context, index));
	}

	/** Like getDrawable, but an index without a picture throws. */
	public static Drawable loadDrawable(Context context, int index) {
		Drawable drawable = getDrawable(context, index);
		if (drawable == null) {
			throw new IllegalArgumentException("no picture " + index);
		}
		return drawable;
	}

	/** The picture stretched between its rounded corners. */
	public static NinePatchDrawable getNinePatch(Context context, int index) {
		Bitmap bitmap = getBitmap(context, index);
		if (bitmap == null) {
			return null;
		}
		// A quarter of the height: an 80 px bitmap keeps 20 px at each edge and stretches only
		// between 20 and 60.
		int corner = bitmap.getHeight() / 4;
		// the serialised nine-patch chunk: 2 x and 2 y divisions, 9 regions without a colour
		ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		// 84 bytes are 4 header bytes plus 20 ints: 2 skipped, 4 padding, 1 more, 4 division
		// bounds and 9 region colours.
		chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
		chunk.putInt(0).putInt(0);
		// All four padding values are corner.
		chunk.putInt(corner).putInt(corner).putInt(corner).putInt(corner);
		chunk.putInt(0);
		// The stretch spans are corner to size minus corner; a 96 px width with corner 20
		// stretches from 20 to 76.
		chunk.putInt(corner).putInt(bitmap.getWidth() - corner);
		chunk.putInt(corner).putInt(bitmap.getHeight() - corner);
		for (int i = 0; i < 9; i++) {
			chunk.putInt(1);
		}
		return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(),
				new Rect(corner, corner, corner, corner), null);
	}
}
