/*
 * Stand-in for the Baidu push SDK's PushManager (not the real SDK); there is no push server.
 * Every answer goes to the app's own receivers (a FrontiaPushMessageReceiver registered for the
 * actions below) as a broadcast limited to the app's package, so it arrives asynchronously the
 * Android way. startWork binds with ids made up once per process; tags are kept in memory.
 *
 * A push message is the broadcast ACTION_MESSAGE with the string extras EXTRA_MESSAGE and
 * EXTRA_CUSTOM_CONTENT; a click on a push notification is ACTION_NOTIFICATION_CLICK with
 * EXTRA_TITLE, EXTRA_DESCRIPTION and EXTRA_CUSTOM_CONTENT. Answers to the calls below are
 * ACTION_RECEIVE with EXTRA_METHOD (METHOD_*), EXTRA_ERROR_CODE (int, 0 = success),
 * EXTRA_REQUEST_ID and the method's results.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class PushManager {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_REQUEST_ID = "request_id";
	/** Strings, with METHOD_BIND. */
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	/** String array lists: success and fail with METHOD_SET_TAGS and METHOD_DEL_TAGS, tags with METHOD_LIST_TAGS. */
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	public static final String METHOD_SET_TAGS = "set_tags";
	public static final String METHOD_DEL_TAGS = "del_tags";
	public static final String METHOD_LIST_TAGS = "list_tags";

	private static final String TAG = "PushManager";
	private static final Random random = new Random();
	private static final LinkedHashSet<String> tags = new LinkedHashSet<String>();
	private static String appId, userId, channelId;
	private static int requestCount;

	/** loginType 0 means apiKey is the app's API key; any key is accepted. */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork " + loginType + " " + apiKey);
		if (appId == null) {
			appId = String.valueOf(1000000 + random.nextInt(9000000));
			userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
		}
		Intent intent = answer(METHOD_BIND);
		intent.putExtra(EXTRA_APP_ID, appId);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		send(context, intent);
	}

	public static synchronized void stopWork(Context context) {
		Log.i(TAG, "stopWork");
		send(context, answer(METHOD_UNBIND));
	}

	public static void activityStarted(Activity activity) {
	}

	public static void activityStoped(Activity activity) {
	}

	public static synchronized void setTags(Context context, List<String> newTags) {
		tags.addAll(newTags);
		Intent intent = answer(METHOD_SET_TAGS);
		intent.putStringArrayListExtra(EXTRA_SUCCESS_TAGS, new ArrayList<String>(newTags));
		intent.putStringArrayListExtra(EXTRA_FAIL_TAGS, new ArrayList<String>());
		send(context, intent);
	}

	/** Tags that were not set are reported as failed. */
	public static synchronized void delTags(Context context, List<String> oldTags) {
		ArrayList<String> success = new ArrayList<String>();
		ArrayList<String> fail = new ArrayList<String>();
		for (String tag : oldTags) {
			(tags.remove(tag) ? success : fail).add(tag);
		}
		Intent intent = answer(METHOD_DEL_TAGS);
		intent.putStringArrayListExtra(EXTRA_SUCCESS_TAGS, success);
		intent.putStringArrayListExtra(EXTRA_FAIL_TAGS, fail);
		send(context, intent);
	}

	public static synchronized void listTags(Context context) {
		Intent intent = answer(METHOD_LIST_TAGS);
		intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(tags));
		send(context, intent);
	}

	private static Intent answer(String method) {
		// Every answer carries error code 0 in this stub, unlike the real push service, which
		// gives a nonzero code when a request fails, for example without a network.
		return new Intent(ACTION_RECEIVE).putExtra(EXTRA_METHOD, method).putExtra(EXTRA_ERROR_CODE, 0)
				.putExtra(EXTRA_REQUEST_ID, String.valueOf(++requestCount));
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
