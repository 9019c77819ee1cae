/*
 * Base Application that gathers app-wide state in onCreate: screen size, package version, label,
 * description and a device identifier go into static fields, and the HTTP cache is rooted in the
 * external cache directory. It keeps an offset between a time server and the device clock. The
 * offset is fetched in the background at start and again on every time or time-zone change, so
 * getServerTime can return server-aligned seconds. Subclasses supply the WeiXin, Sina and Tencent
 * clients and the flurry id, and the getters create each of these on first use. It also stores the
 * token in shared preferences and posts short-lived status notifications.
 */
package com.tc;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.tc.net.TCCache;
import com.tc.net.TCNetUtil;
import com.tc.net.httpclient.TCHttpCache;
import com.tc.weibo.TCSinaWeibo;
import com.tc.weibo.TCTencentWeibo;
import com.tc.weibo.TCWeiXin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class TCApplication extends Application {

	public static String appName;

	public static String appVersionName;

	public static int appVersionCode;

	/**
	 * Filled from the application description, not from the package name.
	 */
	public static String appCode;

	public static String uuid;

	private NotificationManager notificationManager;

	// init the App information.
	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched first because every notification method below goes through this manager.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initAppInfo();

		// Changing the device clock or zone shifts currentTimeMillis and makes the stored offset
		// stale, so the offset is fetched again on these broadcasts.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setTD();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);

		setTD();

		// When no external cache directory exists, the process ends instead of running without an
		// HTTP cache root.
		File externalCacheDir = getExternalCacheDir();
		if (externalCacheDir != null) {
			TCHttpCache.sharedCache().setCacheRoot(externalCacheDir.getAbsolutePath());
		} else {
			System.exit(0);
		}
	}

	private BroadcastReceiver broadcastReceiver;

	private void initAppInfo() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			appVersionCode = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApplicationInfo applicationInfo = getApplicationInfo();
		appCode = applicationInfo.loadDescription(packageManager).toString();
		appName = applicationInfo.loadLabel(packageManager).toString();
		getUUID();
	}

	/**
	 * Uses the Android ID unless it equals the fixed value tested below. Otherwise it uses the
	 * telephony device ID, and falls back to a random UUID when that ID is null or any step
	 * throws.
	 */
	private void getUUID() {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			if (!"9774d56d682e549c".equals(androidId)) {
				uuid = androidId;
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				if (deviceId == null) {
					uuid = UUID.randomUUID().toString();
				} else {
					uuid = deviceId;
				}
			}
		} catch (Exception e) {
			uuid = UUID.randomUUID().toString();
		}
	}

	private TCWeiXin tcWeiXin;

	/**
	 * Created once through the subclass factory and then reused. The null check is unsynchronized,
	 * as in the other lazy getters here.
	 */
	public TCWeiXin getTCWeiXin() {
		if (tcWeiXin == null) {
			tcWeiXin = createTCWeiXin();
		}
		return tcWeiXin;
	}

	private TCSinaWeibo tcSinaWeibo;

	public TCSinaWeibo getTCSinaWeibo() {
		if (tcSinaWeibo == null) {
			tcSinaWeibo = createTCSinaWeibo();
		}
		return tcSinaWeibo;
	}

	private TCTencentWeibo tcTencentWeibo;

	public TCTencentWeibo getTCTencentWeibo() {
		if (tcTencentWeibo == null) {
			tcTencentWeibo = createTCTencentWeibo();
		}
		return tcTencentWeibo;
	}

	private TCCache tcCache;

	/**
	 * Started only when first created; later calls return the same running instance.
	 */
	public TCCache getTCCache() {
		if (tcCache == null) {
			tcCache = new TCCache(this);
			tcCache.start();
		}
		return tcCache;
	}

	protected abstract TCWeiXin createTCWeiXin();

	protected abstract TCSinaWeibo createTCSinaWeibo();

	protected abstract TCTencentWeibo createTCTencentWeibo();

	private String flurryId;

	/**
	 * Recomputed while the stored id is null or empty, so an empty result from createFlurry is
	 * requested again on each call.
	 */
	public String getFlurryId() {
		if (TextUtils.isEmpty(flurryId)) {
			flurryId = createFlurry();
		}
		return flurryId;
	}

	protected abstract String createFlurry();

	/**
	 * Seconds to add to device time to get server time; it stays 0 until a fetch succeeds, and any
	 * new fetch resets it.
	 */
	private static int TD = 0;

	public static int screenWidth;

	public static int screenHeight;

	private static final String TC_TIME_SERVER = "https://time.example/restsvcs/gettime";

	/**
	 * Example: with the device at 990 s and the server reporting 1000, TD is 10, so this returns
	 * the device seconds plus 10.
	 */
	public static int getServerTime() {
		return (int) ((System.currentTimeMillis() / 1000) + TD);
	}

	private void setTD() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				InputStream inputStream = TCNetUtil.httpGet2InputStream(TC_TIME_SERVER, null);
				// Reset first, so a failed request or a response without the tag leaves plain
				// device time instead of an old offset.
				TD = 0;
				if (inputStream != null) {
					XmlPullParser pullParser = Xml.newPullParser();
					try {
						pullParser.setInput(inputStream, "UTF-8");
						// Walks parser events until the first time start tag, reads its text as
						// whole seconds and stops. Reaching the end of the document first leaves
						// the offset at 0.
						while (true) {
							int type = pullParser.getEventType();
							if (type == XmlPullParser.END_DOCUMENT) {
								break;
							}
							if (type == XmlPullParser.START_TAG && "time".equals(pullParser.getName())) {
								String timeS = pullParser.nextText();
								if (!TextUtils.isEmpty(timeS)) {
									int time = Integer.parseInt(timeS);
									// Taken after the response arrives, so the request's travel
									// time is folded into the offset.
									TD = (int) (time - (System.currentTimeMillis() / 1000));
								}
								break;
							}
							pullParser.next();
						}
						inputStream.close();
						return null;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
	}

	public static final String TC_OAUTH_TOKEN = "TC_OAUTH_TOKEN";

	public void setTCToken(String oauth_token) {
		// The preferences file and the key share one name, and mode 0 keeps the file private to
		// the app. getTCToken returns null until this has run.
		SharedPreferences sp = getSharedPreferences(TC_OAUTH_TOKEN, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(TC_OAUTH_TOKEN, oauth_token);
		// commit writes synchronously, so an immediately following getTCToken sees the new value.
		edit.commit();
	}

	public String getTCToken() {
		SharedPreferences sp = getSharedPreferences(TC_OAUTH_TOKEN, 0);
		return sp.getString(TC_OAUTH_TOKEN, null);
	}

	public void gotoAPPStore() {
		String mAddress = "market://details?id=" + getPackageName();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(mAddress));
		// Needed because the activity is started from the application context, which has no task
		// of its own.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(marketIntent);
	}
	
	public void showANotification(int iconId, String tickerText) {
		Notification notification = new Notification();
		notification.icon = iconId;
		notification.tickerText = tickerText;
		// NO_CLEAR stops the user from dismissing it, so the delayed cancel below is what removes
		// it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(getApplicationContext(), notification.tickerText, null, PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
		final int showNotification = showNotification(notification);
		// Taken down once its ticker has run, so the status is seen and nothing stays behind.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(showNotification);
			}
		}, 3000);
	}
	
	public int showNotification(Notification notification) {
		// The id is the current second. Two notifications shown within the same second share an
		// id, so the later one replaces the earlier, and the first three-second cancel removes the
		// shared entry.
		int id = (int) (System.currentTimeMillis() / 1000);
		notificationManager.notify(id, notification);
		return id;
	}
	
	public void showANotification(int iconId, int tickerTextResId) {
		showANotification(iconId, getString(tickerTextResId));
	}

	// notifications
	public void showSendingNotification() {
		// Each helper below pairs an in-progress, success or failed icon with its string and goes
		// through showANotification.
		showANotification(R.drawable.tc_notification_ing, R.string.tc_notification_send_ing);
	}

	public void showSendSuccessNotification() {
		showANotification(R.drawable.tc_notification_success, R.string.tc_notification_send_success);
	}

	public void showSendFailedNotification(boolean hasSaved) {
		// hasSaved selects the alternative failure string; both cases use the same failed icon.
		showANotification(R.drawable.tc_notification_failed, hasSaved ? R.string.tc_notification_send_failed_and_save : R.string.tc_notification_send_failed);
	}

	public void showUnzippingNotification() {
		showANotification(R.drawable.tc_notification_ing, R.string.tc_notification_unzip_ing);
	}

	public void showUnzipSuccessNotification() {
		showANotification(R.drawable.tc_notification_success, R.string.tc_notification_unzip_success);
	}

	public void showUnzipFailedNotification() {
		showANotification(R.drawable.tc_notification_failed, R.string.tc_notification_unzip_failed);
	}

	public void showRepostingNotification() {
		showANotification(R.drawable.tc_notification_ing, R.string.tc_notification_repost_ing);
	}

	public void showRepostSuccessNotification() {
		showANotification(R.drawable.tc_notification_success, R.string.tc_notification_repost_success);
	}

	public void showRepostFailedNotification() {
		showANotification(R.drawable.tc_notification_failed, R.string.tc_notification_repost_failed);
	}
}
