/*
 * Stateless static helpers grouped by area; the private constructor means the class is only used
 * through them. File helpers copy in 8 KB pieces and close streams through the private close(),
 * which swallows close errors. Picture helpers build on getBitmap's bounds-then-decode pass, and
 * view helpers measure views and walk the view tree. Each comment-server call builds a parameter
 * map through newParams and putIfSet, lets TCNetUtil.addMd5AndTime add its fields once every field
 * is in, and then posts the map with TCNetUtil.httpPost2String, blocking until the server answers.
 */
package com.tc;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.tc.net.TCNetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Static helpers of the framework: files, pictures, views, location, time texts and the comment
 * server calls. None of them throws a checked exception.
 */
public final class TCUtil {

	/** Share targets of the recommend dialog. */
	public interface TCRecommendListener {
		public void onMail();

		public void onSMS();

		public void onSinaWeibo();

		public void onTencentWeibo();

		public void onWeixin();

		public void onWeixinTimeline();
	}

	/** Format of Sina's created_at, e.g. "Tue May 31 17:46:55 +0800 2011". */
	private static final String SINA_TIME_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	/** Longest side of a picture for upload, and the file size below which it is left as it is. */
	private static final int NET_PIC_MAX_SIDE = 1280;
	/**
	 * 300 KB, that is 307200 bytes; a picture within NET_PIC_MAX_SIDE whose file is at most this
	 * size is not rewritten.
	 */
	private static final long NET_PIC_MAX_BYTES = 300 * 1024;

	/** Point type names in the order of the server's type ids ("poi" is a spot). */
	private static final String[] POI_TYPES = { "undefined", "site", "restaurant", "shopping", "hotel", "fun",
			"mallshop", "spot", "area" };

	private TCUtil() {
	}

	public static boolean isStringEmpty(String string) {
		return string == null || string.length() == 0;
	}

	// #################### files ####################

	/** External storage root, ending in "/". */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/** Root of the app data (absolute, ending in "/"); callers append their own folder. */
	public static String getTCPath() {
		return getSDPath();
	}

	public static boolean isFileExist(String path) {
		// A null path counts as missing rather than throwing, which doTCComment relies on when
		// picPath is null.
		return path != null && new File(path).exists();
	}

	public static void mkDir(String path) {
		if (path != null) {
			// mkdirs also creates missing parent folders; its false result is ignored, so a folder
			// that cannot be made shows up only when a file is later written.
			new File(path).mkdirs();
		}
	}

	/** Deletes a file, or a folder with its content. */
	public static void deleteFile(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	private static void deleteFile(File file) {
		// listFiles is null for a plain file or an unreadable folder, so the recursion stops
		// there; children go first because a folder that still has content cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result of delete is ignored, so a file that cannot be removed stays without notice.
		file.delete();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/** Copies src to dst, making dst's folder; false when src cannot be read or dst written. */
	public static boolean cpFile(String src, String dst) {
		if (src == null || dst == null) {
			return false;
		}
		try {
			// inputStream2File closes this FileInputStream; a missing src throws
			// FileNotFoundException, which is an IOException, and the result is false.
			return inputStream2File(new FileInputStream(src), dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the stream to path (making its folder) and closes the stream. */
	public static boolean inputStream2File(InputStream is, String path) {
		OutputStream os = null;
		boolean ok = false;
		try {
			// getParent is null for a bare file name, and mkDir ignores null, so such a path is
			// written without making a folder.
			mkDir(new File(path).getParent());
			os = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			// ok is set only after the last byte is written; after an IOException the part already
			// written stays in the file and false is returned.
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, including failure, so callers never close the
			// stream they passed in.
			close(os);
			close(is);
		}
		return ok;
	}

	/** Reads the stream as UTF-8 text and closes it; "" when it cannot be read. */
	public static String inputStream2String(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// The bytes are decoded once at the end, so a UTF-8 character split between two reads
			// is not garbled.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(is);
		}
	}

	/** The file's text, or "" when it cannot be read. */
	public static String file2String(String path) {
		try {
			// A FileNotFoundException from opening the file lands here; read errors are handled
			// inside inputStream2String.
			return inputStream2String(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Close errors are only printed, so they never replace a result the caller has already
	 * computed.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The copy under sdRoot when there is one, else the asset; null when neither exists. */
	public static InputStream getAssetSdcardInputStream(AssetManager assetManager, String sdRoot, String path) {
		try {
			// A file at sdRoot + path takes precedence over the asset with the same relative path;
			// the two are joined as given, so one of them must supply the separator.
			if (isFileExist(sdRoot + path)) {
				return new FileInputStream(sdRoot + path);
			}
			return assetManager.open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** URL of the copy under sdRoot when there is one, else of the asset; null when neither exists. */
	public static String getAssetSdcardHtmlPath(AssetManager assetManager, String sdRoot, String path) {
		if (isFileExist(sdRoot + path)) {
			return "file://" + sdRoot + path;
		}
		try {
			assetManager.open(path).close();
			return assetsFile2WebView(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static String assetsFile2WebView(String assetPath) {
		return "file:///android_asset/" + assetPath;
	}

	/** Size as text, e.g. "512B", "20.5KB", "3.2MB". */
	public static String getFileSize(long size) {
		// Each unit is 1024 of the one below, and Locale.US keeps the decimal point a dot: 1536
		// gives "1.5KB" and 5242880 gives "5.0MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
	}

	/** Text as stored in the SQLite cache: the "null" of String.valueOf(null) is stored as NULL. */
	public static String getString4Save(String string) {
		return "null".equals(string) ? null : string;
	}

	// #################### pictures ####################

	/**
	 * Decodes the picture, sampled down while it stays at least width x height; 0 (or less) means
	 * no limit. null when it cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated; for a file that cannot be decoded they are not positive, and the loop then
		// leaves sampleSize at 1.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles the sample size while the halved picture still covers width x height. For
			// 4000x3000 and 640x480, 2 gives 2000x1500 and 4 gives 1000x750, but 8 would give
			// 500x375, which is too small, so sampleSize is 4.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		// A fresh Options clears inJustDecodeBounds, so this second decode returns real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture cropped to the centre and scaled to width x height; null when it cannot be decoded. */
	public static Bitmap getThumbnail(String path, int width, int height) {
		Bitmap bitmap = getBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the sampled bitmap once the thumbnail is made, so only
		// the returned bitmap stays usable.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Rewrites a large picture in place as a JPEG of at most NET_PIC_MAX_SIDE pixels a side. */
	public static void compressPic2NetSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		// Nothing is done when the bounds cannot be read, or when the picture is both small enough
		// and at most 300 KB. A 1000x800 file of 500 KB is still rewritten as JPEG at its own
		// size.
		if (side <= 0 || (side <= NET_PIC_MAX_SIDE && new File(path).length() <= NET_PIC_MAX_BYTES)) {
			return;
		}
		// 0, 0 decodes at full size; if that runs out of memory the result is null and the file is
		// left as it is.
		Bitmap bitmap = getBitmap(path, 0, 0);
		if (bitmap == null) {
			return;
		}
		if (side > NET_PIC_MAX_SIDE) {
			// For 4000x3000 the scale is 1280 / 4000 = 0.32, giving 1280x960; Math.max keeps a
			// very thin picture at least one pixel wide or high.
			float scale = (float) NET_PIC_MAX_SIDE / side;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// The full-size pixels are freed as soon as the scaled copy exists, before
			// compressing.
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream os = null;
		try {
			// The pixels must already be in memory because opening this stream empties the
			// original file; it is replaced by a JPEG at quality 85 even when it was a PNG.
			os = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(os);
			// Recycled in finally, so the pixels are freed whether or not the write succeeded.
			bitmap.recycle();
		}
	}

	/** PNG bytes of the bitmap; null for no bitmap. */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so 100 changes nothing.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/** Draws the view into a new bitmap; a view not laid out yet is measured and laid out first. */
	public static Bitmap takeViewShot(View view) {
		// A view that was never laid out reports 0 width or height; measuring it by its own layout
		// params and laying it out at 0, 0 gives it a size to draw at.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			measureView(view);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// createBitmap refuses a zero width or height, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Replaces each emoticon code in text with its picture. spans[i] is "code:..." and its picture
	 * is the drawable tt_expression_(i+1), drawn at scale times its size.
	 */
	public static SpannableString txtToImg(Context context, float scale, String[] spans, String text) {
		SpannableString spannableString = new SpannableString(text == null ? "" : text);
		if (text == null || spans == null) {
			return spannableString;
		}
		for (int i = 0; i < spans.length; i++) {
			// The code is the text before the first colon, e.g. "abc" for "abc:xyz"; an entry
			// without a colon is its own code.
			String code = spans[i].split(":")[0];
			// The drawable is looked up by name at run time; getIdentifier returns 0 when it does
			// not exist, and that entry is then skipped.
			int resId = context.getResources().getIdentifier("tt_expression_" + (i + 1), "drawable",
					context.getPackageName());
			if (code.length() == 0 || resId == 0) {
				continue;
			}
			// The next search starts after the end of the last match, so matches never overlap: in
			// "aaa" the code "aa" is found only at 0.
			for (int start = text.indexOf(code); start >= 0; start = text.indexOf(code, start + code.length())) {
				// Each match gets its own drawable, sized from its intrinsic size times scale; a
				// width of 40 at scale 1.5 gives 60 pixels.
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale),
						(int) (drawable.getIntrinsicHeight() * scale));
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	// #################### views ####################

	/** Measures the view by its layout params (wrap content otherwise) so getMeasured* are valid. */
	public static void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only a fixed size in the layout params gives an EXACTLY spec; MATCH_PARENT and
		// WRAP_CONTENT are negative constants and, like missing params, measure unconstrained.
		int widthSpec = params != null && params.width > 0 ? View.MeasureSpec.makeMeasureSpec(params.width,
				View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = params != null && params.height > 0 ? View.MeasureSpec.makeMeasureSpec(params.height,
				View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	/**
	 * Whether part of the view lies within the first parentHeight pixels of its scrolling parent's
	 * visible area (the window when it has no ScrollView parent).
	 */
	public static boolean isViewDisplay(int parentHeight, View view) {
		// top adds each view's getTop up the tree and subtracts each parent's scroll, stopping
		// after the first ScrollView or at the root. A view at top 300, in a layout at top 0,
		// inside a ScrollView scrolled by 200 gives 300 + 0 - 200 = 100, which counts as displayed
		// for a parentHeight of 800.
		int top = 0;
		View child = view;
		ViewParent parent = view.getParent();
		while (true) {
			top += child.getTop();
			if (!(parent instanceof View)) {
				break;
			}
			top -= ((View) parent).getScrollY();
			if (parent instanceof ScrollView) {
				break;
			}
			child = (View) parent;
			parent = child.getParent();
		}
		// A view counts as displayed when it starts above parentHeight and ends below 0, so a
		// partly shown view counts too.
		return top < parentHeight && top + view.getHeight() > 0;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
		// which gives 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showSoftKeyBroad(Context context, EditText editText) {
		// The field gets focus first, since the soft keyboard shows for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyBroad(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the field's window token is used, to say which window's keyboard to hide.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// #################### location ####################

	/** GPS when it is on, else the network provider when on, else null. */
	public static String getBestProvider(LocationManager locationManager) {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		return null;
	}

	/** Whether lat/lon is a real position (the 777 marker of TCDraftData is not). */
	public static boolean isLocationValiable(float latitude, float longitude) {
		// 777 lies outside both ranges, so the draft marker is rejected, while 0, 0 is accepted as
		// a real position.
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	/** Great-circle distance in metres between two positions in degrees. */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// Haversine formula on a sphere of 6371000 metres, the mean Earth radius.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The same for positions in microdegrees (GeoPoint.getLatitudeE6/getLongitudeE6). */
	public static double getDistance(int lat1E6, int lon1E6, int lat2E6, int lon2E6) {
		// Dividing by the double 1E6 keeps the fraction: 39904200 becomes 39.9042.
		return getDistance(lat1E6 / 1E6, lon1E6 / 1E6, lat2E6 / 1E6, lon2E6 / 1E6);
	}

	/** Distance as text: "850m" below a kilometre, else "1.2km". */
	public static String getDistance(double metres) {
		if (metres < 1000) {
			// Below 1000 the metres are truncated, so 999.9 gives "999m"; 1234 gives "1.2km".
			return (int) metres + "m";
		}
		return String.format(Locale.US, "%.1fkm", metres / 1000);
	}

	// #################### network ####################

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	// #################### time ####################

	private static Date parseSinaTime(String createdAt) {
		if (createdAt == null) {
			return null;
		}
		try {
			// Each call makes a new SimpleDateFormat because instances are not thread-safe;
			// Locale.US lets English day and month names parse whatever the device locale is.
			return new SimpleDateFormat(SINA_TIME_FORMAT, Locale.US).parse(createdAt);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * How long ago a Sina created_at was, in the largest fitting unit ("5分钟前"); the text itself
	 * when it cannot be read.
	 */
	public static String timeMillis2autoUnit(Context context, String createdAt) {
		Date date = parseSinaTime(createdAt);
		if (date == null) {
			return createdAt;
		}
		// Clamped at 0, so a created_at ahead of the local clock reads as 0 seconds ago.
		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
		long[] lengths = { 1, 60, 3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400 };
		int[] formats = { R.string.tc_second_format, R.string.tc_minute_format, R.string.tc_hour_format,
				R.string.tc_day_format, R.string.tc_week_format, R.string.tc_month_format, R.string.tc_year_format };
		int i = formats.length - 1;
		// Picks the first unit whose next larger unit is not yet reached. For 4000 seconds the
		// value is not under 60 or 3600 but is under 86400, so hours are used; a year or more
		// never breaks and keeps the year format.
		for (int j = 0; j < lengths.length - 1; j++) {
			if (seconds < lengths[j + 1]) {
				i = j;
				break;
			}
		}
		// Integer division truncates, so 119 seconds shows as 1 minute; a month counts as 30 days
		// and a year as 365.
		return context.getString(formats[i], (int) (seconds / lengths[i]));
	}

	/** A Sina created_at in the given SimpleDateFormat pattern; the text itself when it cannot be read. */
	public static String time2Format(String createdAt, String pattern) {
		Date date = parseSinaTime(createdAt);
		// Parsing uses Locale.US, but the output follows the device locale, so names in pattern
		// appear in the user's language.
		return date == null ? createdAt : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	// #################### comment server ####################

	/** Server type id of a point type name ("spot", "area", ...); 0 when unknown. */
	public static int poiType2PoiTypeId(String poiType) {
		// "poi" is an alias of "spot", which is index 7 in POI_TYPES.
		if ("poi".equalsIgnoreCase(poiType)) {
			return 7;
		}
		for (int i = 0; i < POI_TYPES.length; i++) {
			if (POI_TYPES[i].equalsIgnoreCase(poiType)) {
				// The array index is the server id, so inserting an entry would shift the ids of
				// every later type; null and unknown names fall through to 0.
				return i;
			}
		}
		return 0;
	}

	/**
	 * Every call starts with appname and oauthToken, and putIfSet leaves out either one when it is
	 * null.
	 */
	private static Map<String, Object> newParams(String oauthToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		putIfSet(params, "appname", TCApplication.appCode);
		putIfSet(params, "oauthToken", oauthToken);
		return params;
	}

	private static void putIfSet(Map<String, Object> params, String key, Object value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * Posts a comment (multipart, with the picture as file part "pic") and returns the server's
	 * JSON, {"comment":{"status":"OK","htmlurl":...}}; null when the server cannot be reached.
	 * Blocks: call it off the main thread. null arguments are left out.
	 */
	public static String doTCComment(String url, String oauthToken, int pointType, int pointId, int star,
			String content, String picPath, String transmit, String sinaToken, String tencentOpenId,
			String tencentToken, float la, float lo, String address, String tencentRepost, String sinaRepost,
			int rateMime, String deviceToken) {
		Map<String, Object> params = newParams(oauthToken);
		// Primitive fields are always sent, boxed; only the object fields can be left out.
		params.put("pointtype", pointType);
		params.put("pointid", pointId);
		params.put("star", star);
		putIfSet(params, "content", content);
		putIfSet(params, "transmit", transmit);
		putIfSet(params, "sina_token", sinaToken);
		putIfSet(params, "tencent_openid", tencentOpenId);
		putIfSet(params, "tencent_token", tencentToken);
		params.put("la", la);
		params.put("lo", lo);
		putIfSet(params, "address", address);
		putIfSet(params, "tencent_repost", tencentRepost);
		putIfSet(params, "sina_repost", sinaRepost);
		params.put("ratemime", rateMime);
		putIfSet(params, "devicetoken", deviceToken);
		// Runs once every field is in the map and before the multipart conversion, so whatever it
		// adds is sent as parts too.
		TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);

		Map<String, Object> parts = new HashMap<String, Object>();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Each value becomes a UTF-8 text part through String.valueOf, so a star of 4 is
				// sent as "4" and Chinese content keeps its characters.
				parts.put(entry.getKey(), new StringBody(String.valueOf(entry.getValue()),
						java.nio.charset.Charset.forName("UTF-8")));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// isFileExist is false for a null or missing picPath, and the comment is then posted
		// without a picture.
		if (isFileExist(picPath)) {
			parts.put("pic", new FileBody(new File(picPath)));
		}
		// Here the map holds multipart bodies and the third argument is true; the form posts below
		// pass plain values with false.
		return TCNetUtil.httpPost2String(url, parts, true);
	}

	/** Likes a comment; returns {"likecomment":{"status":"OK","likeCount":n}}, null when unreachable. Blocks. */
	public static String doTCLike(String url, String oauthToken, String commentId) {
		Map<String, Object> params = newParams(oauthToken);
		putIfSet(params, "commentid", commentId);
		TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);
		return TCNetUtil.httpPost2String(url, params, false);
	}

	/** Replies to a comment; returns {"comment":{"status":"OK"}}, null when unreachable. Blocks. */
	public static String doTCReplay(String url, String oauthToken, String commentId, String content) {
		Map<String, Object> params = newParams(oauthToken);
		putIfSet(params, "commentid", commentId);
		putIfSet(params, "content", content);
		TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), params);
		return TCNetUtil.httpPost2String(url, params, false);
	}
}
