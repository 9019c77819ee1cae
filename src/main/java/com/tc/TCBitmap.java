/*
 * Keeps one shared cache of decoded bitmaps keyed by image path, holding each bitmap through a
 * soft reference so the garbage collector may reclaim it when memory runs low. getBitmap returns
 * the cached bitmap while its reference still holds one; otherwise it decodes the bitmap through
 * TCUtil.getBitmap and stores it again. Cleared references land in a shared queue, and their keys
 * are removed from the map before each insert and on release.
 */
package com.tc;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 将bitmap对象的引用以softreference 方法保留在hashtable中。
 */
public class TCBitmap {

	/**
	 * Created lazily by getInstance without synchronization.
	 */
	private static TCBitmap tcBitmap;

	private HashMap<String, BitmapSoftReference> hashtable = new HashMap<String, BitmapSoftReference>();

	private ReferenceQueue<Bitmap> referenceQueue;


	private TCBitmap() {
		referenceQueue = new ReferenceQueue<Bitmap>();
	}

	public static TCBitmap getInstance() {
		if (tcBitmap == null) {
			tcBitmap = new TCBitmap();
		}

		return tcBitmap;
	}

	public Bitmap getBitmap(String imagepath, int desiredWidth, int desiredHeight) {
		Bitmap bitmap = null;

		// A key can remain after its bitmap was collected; get() then returns null and the path is
		// reloaded. The desired size is not part of the key, so a cached bitmap is returned at
		// whatever size it was first decoded.
		if (hashtable.containsKey(imagepath)) {
			BitmapSoftReference bitmapSoftReference = hashtable.get(imagepath);
			bitmap = bitmapSoftReference.get();
		}

		if (bitmap == null) {
			bitmap = TCUtil.getBitmap(imagepath, desiredWidth, desiredHeight);

			// 缓存中没有取到时重新加载并缓存
			addBitmap(bitmap, imagepath);
		}
		return bitmap;
	}

	public void release() {
		releaseBitmap();

		hashtable.clear();

		System.gc();
		System.runFinalization();
	}

	private void releaseBitmap() {
		BitmapSoftReference bitmapSoftReference = null;

		// The cast holds because the only references registered with this private queue are
		// created in addBitmap.
		while ((bitmapSoftReference = (BitmapSoftReference) referenceQueue.poll()) != null) {
			hashtable.remove(bitmapSoftReference.key);
		}
	}

	private void addBitmap(Bitmap bitmap, String imagepath) {

		releaseBitmap();

		BitmapSoftReference bitmapSoftReference = new BitmapSoftReference(bitmap, referenceQueue, imagepath);
		hashtable.put(imagepath, bitmapSoftReference);
	}

	/*
	 * 需要一个key来储存引用在HashMap的键
	 */
	private class BitmapSoftReference extends SoftReference<Bitmap> {

		/**
		 * Lets releaseBitmap map a reference taken from the queue back to its map entry.
		 */
		private String key;

		public BitmapSoftReference(Bitmap bitmap, ReferenceQueue<? super Bitmap> referenceQueue, String key) {
			super(bitmap, referenceQueue);

			this.key = key;
		}

	}

}
