/*
 * Static wrappers around the app's HTTP calls to a comment, home and tour-guide service, plus a
 * separate ticket-price endpoint. Most methods build a DBCommentRequestparams seeded with
 * timespanToServer, add the fixed appname and the call's own fields, then pass the request and the
 * caller's handler to one shared TCHttpClient. Results therefore arrive through that handler
 * rather than as a return value. getPoiPricesObservable wraps the same ticket request in an RxJava
 * Observable instead.
 */
package com.tc.tt.api;

import android.util.Log;

import com.tc.db.DBApplication;
import com.tc.db.api.DBApiClient;
import com.tc.db.api.DBCommentRequestparams;
import com.tc.net.httpclient.TCHttpClient;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.net.httpclient.TCRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class TTApiClient {

    /**
     * Most request paths below are appended to this base without a leading slash.
     */
    public static final String TC_SERVER = "https://service.example/";

    /**
     * Sent as the appname field with every request in this class except getUserTag, which sends no
     * parameters at all.
     */
    public static final String APPNAME = "TONGTIAN";

    public static final String SETTING = "SETTING_INFO";
    public static final String WEIBO_IDS = TC_SERVER + "/tongtiansvcs/weiboIdList/";

    /**
     * Composed from SETTING, giving SETTING_INFO_NOTICE_RECEIVABLE.
     */
    public static final String SETTING_NOTICE_RECEIVABLE = SETTING + "_" + "NOTICE_RECEIVABLE";
    /**
     * One client shared by every call, built when this class is first loaded, so it keeps whatever
     * app name and version code DBApplication holds at that moment.
     */
    protected static TCHttpClient httpClient = new TCHttpClient(DBApplication.appName,
            DBApplication.appVersionCode, false);

    /**
     * Passed into every DBCommentRequestparams built here; it is static and public, so a value
     * stored by other code applies to all later requests, and it stays 0 until then.
     */
    public static int timespanToServer = 0;

    public static void registerDeviceToken(String oauthToken, String device_token,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);

        // When oauthToken is null the field is omitted rather than sent empty.
        if (oauthToken != null) {
            params.put("oauthToken", oauthToken);
        }

        params.put("os", "Android");
        params.put("devicetoken", device_token);
        httpClient.post(TC_SERVER + "commentsvcs/registdevice/", params, resHandler);

    }

    public static void receivePrivateAPNs(String tcToken, Boolean IsReceive,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        params.put("oauthToken", tcToken);
        params.put("type", "repliedComment");
        // IsReceive is unboxed here, so it must not be null; true sends status 1 and false sends
        // status 0.
        if (IsReceive) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
        }

        httpClient.get(TC_SERVER + "homesvcs/receivePrivateAPNs/", params, resHandler);
    }

    /**
     * 获取用户标签
     */
    public static void getUserTag(TCHttpResponseHandler<JSONObject> resHandler) {

        // Null params means neither appname nor timespanToServer goes with this request.
        httpClient.get(TC_SERVER + "tongtiansvcs/getUserTag", null, resHandler);

    }

    public static void reportIssue(String issue, String contact,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        params.put("email", contact);
        params.put("issue", issue);
        httpClient.post(TC_SERVER + "commentsvcs/issues/", params, resHandler);

    }

    /*景点统计**/
    public static void poiStatistic(int pointId, TCHttpResponseHandler<JSONObject> resHandler) {
        // The server takes a JSON request string; for example, pointId 42 becomes the request
        // field {"area":[42]}.
        JSONArray areaJsonArray = new JSONArray();
        areaJsonArray.put(pointId);
        JSONObject request = new JSONObject();
        try {
            request.put("area", areaJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        params.put("request", request.toString());
        httpClient.post(TC_SERVER + "tongtiansvcs/poiStatistic/", params, resHandler);

    }

    /**
     * 景点评论图片
     */
    public static void commentImages(DBApiClient.POIType pointType, int pointId, int limit,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        // The enum's ordinal is sent rather than its name, so reordering the DBApiClient.POIType
        // constants changes what the server receives.
        params.put("pointType", pointType.ordinal());
        params.put("pointId", pointId);
        params.put("limit", limit);
        httpClient.get(TC_SERVER + "commentsvcs/commentImages/", params, resHandler);
    }

    /**
     * 收藏景点
     *
     * @param isFavourite 收藏true, 取消false
     */
    public static void setPoiStatus(int pid, boolean isFavourite,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        params.put("pointType", "area");
        params.put("pointId", pid);
        params.put("action", "favor");
        // incr goes out as the string true or false.
        params.put("incr", isFavourite ? "true" : "false");
        httpClient.post(TC_SERVER + "commentsvcs/setPoiStatus/", params, resHandler);
    }

    /**
     * 已回复我的评论
     *
     * @param lastReplyId 上次回复的ID
     * @param oauthToken 令牌
     */
    public static void repliedComments(int lastReplyId, String oauthToken,
            TCHttpResponseHandler<JSONObject> resHandler) {
        DBCommentRequestparams params = new DBCommentRequestparams(timespanToServer);
        params.put("appname", APPNAME);
        params.put("oauthToken", oauthToken);
        params.put("lastReplyId", lastReplyId);
        httpClient.get(TC_SERVER + "homesvcs/repliedComments", params, resHandler);
    }

    /**
     * 请求景点门票信息
     *
     * @param sgIds 景点列表
     */
    public static void getPoiPrices(ArrayList<String> sgIds,
            TCHttpResponseHandler<JSONObject> resHandler) {
        // Plain TCRequestParams leaves out timespanToServer, and the list is posted to a separate
        // ticket host rather than to TC_SERVER.
        TCRequestParams params = new TCRequestParams();
        params.put("appname", TTApiClient.APPNAME);
        params.put("sgids", sgIds);

        httpClient.post("http://tickets.example/sgapi/tickets", params, resHandler);
    }

    /**
     * 请求景点门票信息
     *
     * @param sgIds 景点列表
     * @return 返回的是门票信息
     */
    public static Observable<JSONArray> getPoiPricesObservable(final ArrayList<String> sgIds) {
        // Observable.create defers the work: nothing is posted until subscription, and each
        // subscriber triggers its own post with the same sgIds.
        Observable <JSONArray> observable =
                Observable.create(new Observable.OnSubscribe<JSONArray>() {
            @Override
            public void call(final Subscriber<? super JSONArray> subscriber) {
                TCRequestParams params = new TCRequestParams();
                params.put("appname", TTApiClient.APPNAME);
                params.put("sgids", sgIds);
                Log.i("", "sgids is " + sgIds.toString());
                // Only onSuccess is overridden; the response's content array is passed to onNext,
                // while a null body or a missing content key produces no emission.
                TCHttpResponseHandler<JSONObject> resHandler =
                        new TCHttpResponseHandler<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject content) {
                                if (content != null) {
                                    try {
                                        Log.i("", "post return " + content.getJSONArray("content"));
                                        JSONArray array = content.getJSONArray("content");
                                        subscriber.onNext(array);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                httpClient.post("http://tickets.example/sgapi/tickets", params, resHandler);
            }
        });
        return observable;
    }
}
