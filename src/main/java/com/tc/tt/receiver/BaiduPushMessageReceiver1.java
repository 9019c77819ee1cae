/*
 * Turns push-service callbacks into device registration, tag updates and system notifications. On
 * bind, it saves a "channel-user" device token, sends it to the server and asks for the current
 * tags. The tag-list reply deletes those tags and installs the single tag the server returns.
 * Pass-through messages become notifications. Their fields are read from the message JSON first
 * and the custom-content JSON second, and the tap action is picked by open_type. The large icon
 * bitmap is decoded once per receiver instance and then reused.
 */
package com.tc.tt.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTCoverActivity;
import com.tc.tt.activity.TTGuideAreaActivity;
import com.tc.tt.activity.TTWebViewActivity;
import com.tc.tt.api.TTApiClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver1 extends FrontiaPushMessageReceiver {
	public static final String TAG = BaiduPushMessageReceiver1.class.getSimpleName();
	
	/**
	 * Stays null until the first message reaches onMessage, which decodes it there.
	 */
	private Bitmap tt_icon = null;
	
    /**
     * The token is "channelid-userid"; for example, channel "123" and user "456" give "123-456".
     * appid and the token are committed synchronously before the started flag is raised and the
     * server call goes out.
     */
    private void saveUserData(Context context, String appid, String channelid, String userid) {
    	String deviceToken = new StringBuilder(String.valueOf(channelid)).append("-").append(userid).toString();
    	Log.d(TAG, "deviceToken = " + deviceToken);
    	
    	SharedPreferences sp = context.getSharedPreferences("TC_OAUTH_TOKEN", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("appid", appid);
    	editor.putString("device_token", deviceToken);
    	editor.commit();
    	
    	TTActivity.pushStarted = true;
    	
        // Reads the key "TC_OAUTH_TOKEN" from the same preferences file; if that key is absent,
        // null is passed to the server call.
        String oAuthToken = sp.getString("TC_OAUTH_TOKEN", null);
        
        // Only a failure is logged here; success falls to the handler's default behaviour.
        TTApiClient.registerDeviceToken(oAuthToken, deviceToken, new TCHttpResponseHandler<JSONObject>() {			
            @Override
            public void onFailure(Throwable error, String content) {
            	Log.d(TAG,
                        "registerDeviceToken failed: "
                                + error.getLocalizedMessage());
            }
        });
    }
    
    /**
     * errorCode is not checked, so every bind callback saves the data and requests the tag list.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	saveUserData(context, appid, channelId, userId);
    	// The reply arrives in onListTags below.
    	PushManager.listTags(context);
    }
    
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }
    
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		// Clears the tags the device already holds, so the tag fetched below replaces them rather
		// than being added to them.
		PushManager.delTags(context, tags);

		TTApiClient.getUserTag(new TCHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject content) {
				try {
					// If "tag" is missing, getString throws; no tag is set and the stack trace is
					// printed.
					String tag = content.getString("tag");
					String[] newtags = { tag };
					PushManager.setTags(context, Arrays.asList(newtags));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }
    
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId) {
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        SharedPreferences pref = context.getSharedPreferences("SETTING_INFO", Context.MODE_PRIVATE);
        // Defaults to true, so notifications show until the setting is stored as false.
        Boolean receivable = pref.getBoolean("SETTING_INFO_NOTICE_RECEIVABLE", true);
        if(receivable)
        {
	        JSONObject msgJSON = null;
	        JSONObject cusJSON = null;
	        
	        // A message that is not JSON leaves msgJSON null, and its raw text becomes the
	        // notification body below.
	        try {
	            msgJSON = new JSONObject(message);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        
	        if (customContentString != null) {
		        try {
		            cusJSON = new JSONObject(customContentString);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
	        }
	        
	        // Defaults to 2, in-app navigation, when neither JSON carries "open_type".
	        int openType = 2;
	        String jumpurl = null;
	        
	        String title = context.getString(R.string.tt_name) + "推送";
	        String content = "";
			if (msgJSON != null && msgJSON.has("open_type")) {
				openType = msgJSON.optInt("open_type");
			} else if (cusJSON != null && cusJSON.has("open_type")) {
				openType = cusJSON.optInt("open_type");
			}
			
			// The message JSON uses the key "url", while the custom content uses "tc_link".
			if (msgJSON != null && msgJSON.has("url")) {
				jumpurl = msgJSON.optString("url");
			} else if (cusJSON != null && cusJSON.has("tc_link")) {
				jumpurl = cusJSON.optString("tc_link");
			}
			
			// Body precedence is the raw text when the message is not JSON, then the message's
			// "description", then the custom content's; otherwise the body stays empty.
			if (msgJSON == null && message != null){
				content = message;
			} else if (msgJSON != null && msgJSON.has("description")) {
				content = msgJSON.optString("description", "");
			} else if (cusJSON != null && cusJSON.has("description")) {
				content = cusJSON.optString("description", "");
			}
			
			if (tt_icon == null) {
				tt_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tt_icon);
			}
			
			Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.tt_icon)
				.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content))
				.setLargeIcon(tt_icon)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();

	        // Seconds since the epoch cast to int; this value is the notification id posted below.
	        int id = (int)(System.currentTimeMillis()/1000);
	        switch (openType) {
			// Type 0 attaches an intent with no target or action.
			case 0:
				notification.setLatestEventInfo(context, title, content, PendingIntent.getActivity(context, 0, new Intent(), 0));
				break;
				
			// Type 1 hands the URL to whichever app handles ACTION_VIEW for it; without a URL it
			// falls back to an empty intent.
			case 1:
				if (jumpurl != null) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpurl));
					notification.setLatestEventInfo(context, title, content, PendingIntent.getActivity(context, 0, browserIntent, 0));
				} else {
					notification.setLatestEventInfo(context, title, content, PendingIntent.getActivity(context, 0, new Intent(), 0));
				}
				break;
				
			case 2:
				Intent intent = null;
				if (jumpurl != null) {
					if (jumpurl.toLowerCase().startsWith("http://") || jumpurl.toLowerCase().startsWith("https://")) {
						intent = new Intent(context, TTWebViewActivity.class);
						intent.putExtra(TTWebViewActivity.URL_NAME, jumpurl);
					}
					else if (jumpurl.toLowerCase().startsWith("app://guidelist/area/")) {
						int areaId = Integer.parseInt(jumpurl.substring("app://guidelist/area/".length()));
						TTData.TTArea area = TTData.getInstance().getAreaById(areaId);
						// An unknown area id leaves intent null, which falls through to the cover
						// screen below.
						if (area != null) {
							intent = new Intent(context, TTGuideAreaActivity.class);
							intent.putExtra("TTGUIDEGRID_INTENT_AREA_ID", area.id);
							intent.putExtra("TTGUIDEGRID_INTENT_AREA_NAME", area.areaname);
						}
					}
				}
				// The fallback starts the cover activity the way a launcher tap would.
				if (intent == null) {
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setClass(context, TTCoverActivity.class);
				}
				// Its request code is the notification's id: in-app intents differ only in their
				// extras, and one code would hand every notification the first one's. A message that
				// replaces one of the same second updates the extras.
				notification.setLatestEventInfo(context, title, content,
						PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				break;
				
			// Any other open_type posts the notification without setting a tap action here.
			default:
				break;
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with the id of a notification still shown replaces that notification.
			notificationManager.notify(id, notification);
		}
    }
    
    /**
     * Only logs the click.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
    }
}
