/*
 * Static client for the comment service. Every call builds a DBCommentRequestparams with the
 * current server time offset, adds the app name and its own fields, and sends the request through
 * one shared TCHttpClient to the caller's handler. updateCurrentTime stores the difference between
 * the server and device clocks in timespanToServer; until it succeeds, the offset is 0 and device
 * time is used for signing. Responses arrive asynchronously, and only getPOICommentedUsers parses
 * its response here.
 */
package com.tc.db.api;

import com.tc.TCStatusListener;
import com.tc.db.DBApplication;
import com.tc.db.DBData;
import com.tc.net.httpclient.TCHttpClient;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.weibo.TCUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBApiClient {

	public static final String TC_SERVER = "https://service.travelguide.example/";

	private static final String APPNAME = "TONGTIAN";

	public static final String COMMENT_SERVER = TC_SERVER + "commentsvcs/";

	private static final int DB_POINT_TYPE = 7;

	/**
	 * One client shared by all calls, created when the class loads, from DBApplication's name and
	 * version code.
	 */
	protected static TCHttpClient httpClient = new TCHttpClient(DBApplication.appName, DBApplication.appVersionCode, false);

	public enum TCSyncType {
		SINA_WEIBO, TENCENT_WEIBO, WEIXIN;

		@Override
		public String toString() {
			// SINA_WEIBO and TENCENT_WEIBO give the names sent as the type parameter in
			// doOtherLogin.
			return this == SINA_WEIBO ? "sina" : (this == TENCENT_WEIBO ? "tencent" : null);
		}
	}

	public static String getBaseUrl() {
		String url = "";
		try {
			URL url2 = new URL(COMMENT_SERVER);
			url = url2.getProtocol() + "://" + url2.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Seconds to add to device time to get server time; only updateCurrentTime writes it.
	 */
	protected static int timespanToServer = 0;

	public static void updateCurrentTime() {
		httpClient.get(COMMENT_SERVER + "curtime", new TCHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(JSONObject content) {
				try {
					int curTime = content.getJSONObject("curtime").getInt("time");
					// Server time is in seconds, so device milliseconds are divided by 1000 first.
					// For example, server 1000 and device 990500 ms give 1000 − 990 = 10. On a
					// JSON error the old offset is kept.
					timespanToServer = (int) (curTime - System.currentTimeMillis() / 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static int getTimespanToServer() {
		return timespanToServer;
	}

	public static void doOtherLogin(TCSyncType loginType, String uid, String access_token, String tencent_openid, TCHttpResponseHandler<JSONObject> responseHandler) {
		DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
		params.put("appname", APPNAME);
		params.put("type", loginType.toString());
		params.put("access_token", access_token);
		params.put("uid", uid);
		if (loginType == TCSyncType.SINA_WEIBO) {
			params.put("tencent_openid", tencent_openid);
		}
		httpClient.post(COMMENT_SERVER + "otherlogin", params, responseHandler);
	}

	private static final String POI_COMMENT_USERS_URL = COMMENT_SERVER + "poicommentedusers/";
	public static final String POI_COMMENT_ZAN_URL = COMMENT_SERVER + "likecomment/";
	public static final String POI_COMMENT_REPLAY_URL = COMMENT_SERVER + "comment/";

	//获取给某一POI点评论过的新浪微博用户，存入point.commentedFriends
	public static void getPOICommentedUsers(final DBData.Point point, final TCStatusListener tcStatusListener) {
		DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
		params.put("appname", APPNAME);
		params.put("point_type", DB_POINT_TYPE);
		params.put("point_id", point.id);
		params.put("user_type", "sina");

		httpClient.get(POI_COMMENT_USERS_URL, params, new TCHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(JSONObject content) {
				// A null response does nothing and the listener is not called; the listener is
				// also not called if parsing throws.
				if (content != null) {
					// The point's list is replaced rather than appended to, so repeated calls do
					// not pile up users.
					point.commentedFriends = new ArrayList<TCUser>();

					try {
						JSONArray users = content.getJSONArray("users");
						for (int i = 0; i < users.length(); i++) {
							// Only uid and avatarUrl come from the response; the other user fields
							// are left null or 0.
							TCUser tcUser = new TCUser("SINA", users.getJSONObject(i).getString("uid"), null, null, null, null, users.getJSONObject(i).getString("avatarUrl"), null, null, 0, 0, 0);
							point.commentedFriends.add(tcUser);
						}
						tcStatusListener.onTCStatus(true, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 评论类型，最新，最热，或者是只看好友发表
	 */
	public enum CommentType {
		NEWEST,
		HOTEST,
		FRIEND;

		@Override
		public String toString() {
			// FRIEND maps to empty text; getCommentList leaves out the sort parameter for FRIEND.
			return this == NEWEST ? "new" : (this == HOTEST ? "hot" : "");
		}
	}

	public enum POIType {
		UNDEFINED,
		SITE,
		RESTAURANT,
		SHOPPING,
		HOTEL,
		FUN,
		MALLSHOP,
		SPOT,
		AREA
	}

	public static void getCommentList(CommentType requireType, POIType pointType, String pointId, String max, String offset, String timeLine, TCHttpResponseHandler<JSONObject> responseHandler) {
		DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
		params.put("appname", APPNAME);
		// The enum ordinal is sent, so the order of the POIType constants matters: UNDEFINED is 0,
		// SITE is 1, and so on through AREA at 8.
		params.put("pointtype", pointType.ordinal());
		params.put("pointid", pointId);
		params.put("max", max);
		params.put("offset", offset);
		params.put("timeline", timeLine);
		if (requireType != CommentType.FRIEND)
			params.put("sort", requireType.toString());
		httpClient.get(COMMENT_SERVER + "commentlist", params, responseHandler);
	}

	public static void getCommentReplyList(String commentId, String max, String offset, String timeLine, TCHttpResponseHandler<JSONObject> responseHandler) {
		DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
		params.put("appname", APPNAME);
		params.put("commentid", commentId);
		params.put("max", max);
		params.put("offset", offset);
		params.put("timeline", timeLine);
		httpClient.get(COMMENT_SERVER + "replies", params, responseHandler);
	}
}
