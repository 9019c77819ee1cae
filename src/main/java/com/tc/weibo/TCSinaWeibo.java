/*
 * Wraps Sina Weibo's OAuth2 login and REST endpoints for an Android app. It keeps the token, uid
 * and grant time both in public fields and in a SharedPreferences file opened in MODE_PRIVATE, so
 * a new instance restores the last session. Login runs either through the SDK's SSO flow (doSSO)
 * or through a browser flow: getAuthorizeUrl, then isRedirectUrl to spot the redirect, then
 * setAuthorizeCode to swap the code for a token. Every API method reads the shared access_token,
 * runs its HTTP call inside an AsyncTask and reports through TCStatusListener.onTCStatus(success,
 * payload). Responses pass through isError and are turned into TCUser and TCWeibo objects by the
 * static parsers getTCUser and getTcWeibo.
 */
package com.tc.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tc.TCStatusListener;
import com.tc.net.TCNetUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TCSinaWeibo {
    /**
     * Application key and secret from the constructor. The key goes into the SSO setup, the
     * authorize URL and the token request; the secret goes only into the token exchange.
     */
    private String CONSUMER_KEY;
    private String CONSUMER_SECRET;

    private static final String ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize?client_id=%1$s&response_type=code&redirect_uri=%2$s&display=mobile";
    /**
     * Redirect base for the app. The authorize URL, the SSO setup and the token exchange all send
     * this same value, and isRedirectUrl matches browser URLs against it by prefix.
     */
    private static final String REDIRECT_URI = "http://www.redirect.example";

    private static final String SEND_WEIBO_URL = "https://api.weibo.com/2/statuses/update.json";
    private static final String SEND_WEIBO_WITH_PIC_URL = "https://upload.api.weibo.com/2/statuses/upload.json";
    private static final String GET_FRIENDS_URL = "https://api.weibo.com/2/friendships/friends.json";
    private static final String A_B_RELATION_URL = "https://api.weibo.com/2/friendships/show.json";
    private static final String FOLLOW_URL = "https://api.weibo.com/2/friendships/create.json";
    private static final String GET_WEIBO_BY_ID_URL = "https://api.weibo.com/2/statuses/show.json";
    private static final String GET_WEIBOS_BY_IDS_URL = "https://api.weibo.com/2/statuses/show_batch.json";

    private static final String GET_COMMENTS_BY_ID_URL = "https://api.weibo.com/2/comments/show.json";
    private static final String COMMENT_URL = "https://api.weibo.com/2/comments/create.json";
    private static final String USER_INFO_RUL = "https://api.weibo.com/2/users/show.json";
    private static final String USER_TIMELINE_RUL = "https://api.weibo.com/2/statuses/user_timeline.json";
    private static final String REPOST_RUL = "https://api.weibo.com/2/statuses/repost.json";

    /**
     * Fixed target account id used by hasFollowTC and followTC.
     */
    private static final String TC_UID = "1734891192";

    /**
     * Session state read by every request. The constructor sets it from preferences, doSSO and
     * setAuthorizeCode set it on success, and logOut clears it. expires_in is kept as the server's
     * string and is parsed only in isAuthorised.
     */
    public String access_token = null;
    public String remind_in = null;
    public String expires_in = null;
    public String uid = null;

    /**
     * Name of the preferences file and the keys under which the session fields are stored; the
     * constructor, writeBackInfo and getLogonUser all use these same keys.
     */
    private static final String WEIBO_INFO = "SINA_WEIBO_INFO";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String REMIND_IN = "REMIND_IN";
    private static final String EXPIRES_IN = "EXPIRES_IN";
    private static final String UID = "UID";
    private static final String AUTHORIZE_TIME = "AUTHORIZE_TIME";
    private static final String USER_SCREEN_NAME = "USER_SCREEN_NAME";
    /**
     * Grant time in whole seconds since the epoch, stamped locally when a token arrives; it is 0
     * when nothing was stored.
     */
    private int authorize_time;

    /**
     * In-memory copy of the logged-in user's screen name. getLogonUser fills it and writeBackInfo
     * resets it to null.
     */
    private String userScreenName;

    /**
     * Restores the last saved session. On first run every string field stays null and
     * authorize_time is 0, so isAuthorised returns false until a login succeeds.
     */
    public TCSinaWeibo(final Context context, String consumerKey, String consumerSecret) {
        CONSUMER_KEY = consumerKey;
        CONSUMER_SECRET = consumerSecret;

        SharedPreferences sharedPref = context.getSharedPreferences(WEIBO_INFO, Context.MODE_PRIVATE);

        access_token = sharedPref.getString(ACCESS_TOKEN, null);
        remind_in = sharedPref.getString(REMIND_IN, null);
        expires_in = sharedPref.getString(EXPIRES_IN, null);
        uid = sharedPref.getString(UID, null);
        authorize_time = sharedPref.getInt(AUTHORIZE_TIME, 0);
        userScreenName = sharedPref.getString(USER_SCREEN_NAME, null);
    }

    /**
     * Asks the package manager for the official client package. When the package is absent the
     * lookup throws NameNotFoundException, which leaves pi null and makes the result false.
     */
    public boolean isSinaClientInstalled(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (pi != null);
    }

    /**
     * Starts SDK single sign-on for the given activity, and the outcome arrives later through the
     * listener. It reports true only from onComplete, after the new session is persisted; it
     * reports false with a null payload on exception or cancel. The handler itself is returned to
     * the caller.
     */
    public SsoHandler doSSO(final Activity activity, final TCStatusListener tcStatusListener) {
        WeiboAuth mWeiboAuth = new WeiboAuth(activity, CONSUMER_KEY, REDIRECT_URI, null);
        SsoHandler mSsoHandler = new SsoHandler(activity, mWeiboAuth);

        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                tcStatusListener.onTCStatus(false, null);
            }

            @Override
            public void onComplete(Bundle values) {
                access_token = values.getString("access_token");
                remind_in = values.getString("remind_in");
                expires_in = values.getString("expires_in");
                uid = values.getString("uid");

                // Stamps the grant time locally in seconds. isAuthorised adds expires_in to it, so
                // the token's lifetime is measured from this moment rather than from the server's
                // issue time.
                authorize_time = (int) (System.currentTimeMillis() / 1000);
                // Persisting before notifying means that a listener which builds a new instance
                // already sees the saved token.
                writeBackInfo(activity);
                tcStatusListener.onTCStatus(true, null);
            }

            @Override
            public void onCancel() {
                tcStatusListener.onTCStatus(false, null);
            }

        });
        return mSsoHandler;
    }

    /**
     * Requires a token, an expiry and a uid, then checks the clock. Example: authorize_time 1000
     * and expires_in "3600" give an expiry of (1000 + 3600) * 1000L = 4,600,000 ms, and any later
     * currentTimeMillis makes the result false.
     */
    public boolean isAuthorised() {
        boolean isAuthorised = true;

        if (access_token == null || expires_in == null || uid == null) {
            isAuthorised = false;
        }
        // an expired token is not authorised
        if (isAuthorised) {
            // The sum is int seconds; multiplying by the long literal 1000L turns it into
            // milliseconds before it is compared with currentTimeMillis.
            if ((authorize_time + Integer.parseInt(expires_in)) * 1000L < System.currentTimeMillis()) {
                isAuthorised = false;
            }
        }
        return isAuthorised;
    }

    /**
     * The four token fields and the cached screen name are cleared. isAuthorised fails on the null
     * token, so the stale authorize_time does not matter.
     */
    public void logOut(Context context) {
        access_token = null;
        remind_in = null;
        expires_in = null;
        uid = null;
        // Passing null to putString is equivalent to removing the key, so the stored token, expiry
        // and uid disappear and the next constructor reads nulls.
        writeBackInfo(context);
    }

    /**
     * Writes the token fields and grant time with a synchronous commit. The screen name of the
     * previous session is dropped; getLogonUser stores the new one.
     */
    private void writeBackInfo(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(WEIBO_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        userScreenName = null;
        editor.remove(USER_SCREEN_NAME);

        editor.putString(ACCESS_TOKEN, access_token);
        editor.putString(REMIND_IN, remind_in);
        editor.putString(EXPIRES_IN, expires_in);
        editor.putString(UID, uid);
        editor.putInt(AUTHORIZE_TIME, authorize_time);

        editor.commit();
    }

    /**
     * Failure test shared by all requests: a null or empty body, or one containing "error_code"
     * (which also contains "error"). It is a plain substring match over the whole text, not a JSON
     * field lookup.
     */
    private boolean isError(String result) {
        return TextUtils.isEmpty(result) || (result.contains("error_code") && result.contains("error"));
    }

    /**
     * Fills %1$s with the app key and %2$s with the redirect base, building the browser login page
     * for the authorization-code flow.
     */
    public String getAuthorizeUrl() {
        return String.format(AUTHORIZE_URL, CONSUMER_KEY, REDIRECT_URI);
    }

    /**
     * A prefix test, so a redirect that carries a query string such as the code parameter still
     * matches; that full URL is what setAuthorizeCode expects.
     */
    public boolean isRedirectUrl(String url) {
        return url.startsWith(REDIRECT_URI);
    }

    /**
     * Exchanges the code in a redirect URL for a token on a worker thread, then reports the
     * outcome from onPostExecute on the UI thread. The fields are saved only when the server
     * returns 200, a body that passes isError, and all four JSON fields.
     */
    public void setAuthorizeCode(final Context context, final String codeUrl, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isAuthorized = false;

            @SuppressWarnings("deprecation")
            @Override
            protected Void doInBackground(Void... params) {
                // Takes everything after the last "code=". For a URL ending in "?code=abc123",
                // lastIndexOf finds the marker, +5 skips it, and the code is "abc123". If the
                // marker is absent, -1 + 5 starts the substring at index 4.
                String code = codeUrl.substring(codeUrl.lastIndexOf("code=") + 5);
                HttpPost httpPost = new HttpPost(ACCESS_TOKEN_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("client_id", CONSUMER_KEY));
                nameValuePairs.add(new BasicNameValuePair("client_secret", CONSUMER_SECRET));
                nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
                nameValuePairs.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
                nameValuePairs.add(new BasicNameValuePair("code", code));
                nameValuePairs.add(new BasicNameValuePair("display", "mobile"));
                try {
                    // Form-encodes the parameters in UTF-8 so the secret and the code reach the
                    // token endpoint as a POST body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpClient httpClient = TCNetUtil.getHttpClient(true);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (!isError(result)) {
                            // getString throws when any of the four keys is missing; the
                            // JSONException catch then skips writeBackInfo and leaves isAuthorized
                            // false.
                            JSONObject jsonObject = new JSONObject(result);
                            access_token = jsonObject.getString("access_token");
                            remind_in = jsonObject.getString("remind_in");
                            expires_in = jsonObject.getString("expires_in");
                            uid = jsonObject.getString("uid");
                            authorize_time = (int) (System.currentTimeMillis() / 1000);
                            writeBackInfo(context);
                            isAuthorized = true;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Only the outcome is reported; callers read the token itself from the public
                // fields.
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isAuthorized, null);
                }
            }
        }.execute();
    }

    /**
     * Maps a user JSON object to TCUser. Every field is read with getString or getInt, so a single
     * missing or mistyped key makes the whole result null instead of a partial user.
     */
    public static TCUser getTCUser(JSONObject weiboUserObject) {
        TCUser user = null;
        try {
            user = new TCUser("SINA",
                    weiboUserObject.getString("id"),
                    weiboUserObject.getString("screen_name"),
                    weiboUserObject.getString("gender"),
                    weiboUserObject.getString("name"),
                    weiboUserObject.getString("url"),
                    weiboUserObject.getString("profile_image_url"),
                    weiboUserObject.getString("location"),
                    weiboUserObject.getString("description"),
                    weiboUserObject.getInt("followers_count"),
                    weiboUserObject.getInt("friends_count"),
                    weiboUserObject.getInt("statuses_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Maps a status object to TCWeibo. The nested user, id, created_at, text and source are
     * required; pictures and counts use opt* methods, so absent ones become "" or 0. Any failure
     * in the required part, including a failed geo fallback, returns null.
     */
    public static TCWeibo getTcWeibo(JSONObject weiboJson) {
        TCWeibo tcWeibo = null;
        try {
            JSONObject weiboUserJson = weiboJson.getJSONObject("user");
            TCUser user = TCSinaWeibo.getTCUser(weiboUserJson);
            // A status whose author cannot be parsed produces null, and the list-building callers
            // skip it.
            if (user != null) {
                tcWeibo = new TCWeibo();
                tcWeibo.id = weiboJson.getString("id");
                tcWeibo.created_at = weiboJson.getString("created_at");
                tcWeibo.text = weiboJson.getString("text");
                tcWeibo.source = weiboJson.getString("source");
                tcWeibo.user = user;
                tcWeibo.thumbnail_pic = weiboJson.optString("thumbnail_pic");
                tcWeibo.bmiddle_pic = weiboJson.optString("bmiddle_pic");
                tcWeibo.original_pic = weiboJson.optString("original_pic");

                tcWeibo.reposts_count = weiboJson.optInt("reposts_count");
                tcWeibo.comments_count = weiboJson.optInt("comments_count");
                tcWeibo.attitudes_count = weiboJson.optInt("attitudes_count");

                // geo is optional; a status without it leaves tcWeibo.geo unset.
                JSONObject geo = weiboJson.optJSONObject("geo");
                if (geo != null) {
                    try {
                        // Geo takes longitude before latitude, followed by city, province and
                        // address. This first path needs every named field; if any one is missing,
                        // the catch below takes over.
                        tcWeibo.geo = tcWeibo.new Geo(geo.getDouble("longitude"), geo.getDouble("latitude"),
                                geo.getString("city_name"), geo.getString("province_name"), geo.getString("address"));
                    } catch (JSONException e) {
                        // fall back to the coordinates array, which holds latitude first
                        JSONArray geoPointArray = geo.getJSONArray("coordinates");
                        // The array value at index 1 goes into the longitude slot and the value at
                        // index 0 into latitude, with no place names. If the array itself is
                        // missing, that exception escapes to the outer catch and the whole status
                        // becomes null.
                        tcWeibo.geo = tcWeibo.new Geo(geoPointArray.getDouble(1), geoPointArray.getDouble(0), null,
                                null, null);
                        System.out.println("日！！");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tcWeibo = null;
        }
        return tcWeibo;
    }

    /**
     * Posts a status, optionally with coordinates and one image read from a local file path. The
     * returned status JSON is parsed into the TCWeibo handed to the listener. Success requires
     * HTTP 200, a body that passes isError, and a status that getTcWeibo can parse.
     */
    @SuppressWarnings("deprecation")
    public void sendWeibo(final String content, final boolean isLocationed, final double latitude, final double longitude,
            final String pic, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            TCWeibo tcWeibo = null;

            @Override
            protected Void doInBackground(Void... params) {
                // A null or empty pic path selects the form-encoded update endpoint; otherwise the
                // multipart upload endpoint carries the file as the "pic" part.
                if (TextUtils.isEmpty(pic)) {
                    HttpPost httpPost = new HttpPost(SEND_WEIBO_URL);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                    nameValuePairs.add(new BasicNameValuePair("status", content));
                    if (isLocationed) {
                        // Coordinates are added only when isLocationed is true, as Java's decimal
                        // text for the doubles; for example, 39.9 becomes "39.9".
                        nameValuePairs.add(new BasicNameValuePair("lat", "" + latitude));
                        nameValuePairs.add(new BasicNameValuePair("long", "" + longitude));
                    }

                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        HttpClient httpClient = TCNetUtil.getHttpClient(true);
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            if (!isError(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    tcWeibo = getTcWeibo(jsonObject);
                                    if (tcWeibo != null) {
                                        isSucceed = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    HttpPost httpPost = new HttpPost(SEND_WEIBO_WITH_PIC_URL);
                    MultipartEntity multipartEntity = new MultipartEntity();

                    try {
                        // The token part is built with no explicit charset, while the status part
                        // is forced to UTF-8 so that non-ASCII text keeps its characters.
                        StringBody accessTokenBody = new StringBody(access_token);
                        multipartEntity.addPart("access_token", accessTokenBody);
                        StringBody statusBody = new StringBody(content, Charset.forName("UTF-8"));
                        multipartEntity.addPart("status", statusBody);
                        if (isLocationed) {
                            StringBody latBody = new StringBody("" + latitude);
                            multipartEntity.addPart("lat", latBody);
                            StringBody longBody = new StringBody("" + longitude);
                            multipartEntity.addPart("long", longBody);
                        }
                        // FileBody reads the file at pic when the request is written, so a missing
                        // or unreadable path surfaces as an IOException caught below and isSucceed
                        // stays false.
                        FileBody picBody = new FileBody(new File(pic));
                        multipartEntity.addPart("pic", picBody);
                        httpPost.setEntity(multipartEntity);
                        HttpClient httpClient = TCNetUtil.getHttpClient(true);
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            if (!isError(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    tcWeibo = getTcWeibo(jsonObject);
                                    if (tcWeibo != null) {
                                        isSucceed = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcWeibo);
                }
            }
        }.execute();
    }

    /**
     * Fetches one page of the users that the session uid follows. The listener receives a
     * TCWeiboFriends holding the requested cursor, the server's next_cursor and the parsed users;
     * success simply means that page is non-null.
     */
    public void getFriends(final int count, final int cursor, final int trim_status, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            TCWeiboFriends friends = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                nameValuePairs.add(new BasicNameValuePair("count", "" + count));
                nameValuePairs.add(new BasicNameValuePair("cursor", "" + cursor));
                nameValuePairs.add(new BasicNameValuePair("trim_status", "" + trim_status));
                HttpGet httpGet = new HttpGet(GET_FRIENDS_URL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
                HttpClient httpClient = TCNetUtil.getHttpClient(true);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (!isError(result)) {
                            ArrayList<TCUser> users = new ArrayList<TCUser>();
                            JSONObject jsonObject = new JSONObject(result);

                            JSONArray userArray = jsonObject.getJSONArray("users");
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject user = userArray.getJSONObject(i);
                                TCUser tcUser = getTCUser(user);
                                // getTCUser returns null for a malformed entry, and that null is
                                // still added, so the list can contain null elements.
                                users.add(tcUser);
                            }

                            // getInt throws when next_cursor is missing; the catch then leaves
                            // friends null and the whole page counts as a failure.
                            friends = new TCWeiboFriends(cursor, jsonObject.getInt("next_cursor"), users);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(friends != null, friends);
                }
            }
        }.execute();
    }

    /**
     * Walks all pages of 200 users (trim_status 1), starting at cursor 0 and gathering them into
     * one list. Each page's arg1 is fed back as the next cursor until it is 0. The same anonymous
     * listener is reused for every page through this.
     */
    public void getAllFriends(final TCStatusListener tcStatusListener) {
        final ArrayList<TCUser> users = new ArrayList<TCUser>();
        this.getFriends(200, 0, 1, new TCStatusListener() {

            @Override
            public void onTCStatus(boolean isSucceed, Object object) {
                TCWeiboFriends friends = (TCWeiboFriends) object;
                if (friends == null) {
                    // A failed page ends the walk with false but still hands over the users
                    // gathered from earlier pages.
                    tcStatusListener.onTCStatus(false, users);
                } else {
                    users.addAll(friends.users);
                    if (friends.arg1 == 0) {
                        tcStatusListener.onTCStatus(true, users);
                    } else {
                        // Each page is requested only after the previous one has returned, so
                        // pages are appended in order and no two tasks write the list at once.
                        TCSinaWeibo.this.getFriends(200, friends.arg1, 1, this);
                    }
                }
            }
        });
    }

    /**
     * Asks the friendship-show endpoint about aUid as source and bUid as target. On success the
     * listener gets a two-element array: index 0 from the source's followed_by and index 1 from
     * its following. Any failure gives null.
     */
    @SuppressWarnings("deprecation")
    public void isAfollowB(final String aUid, final String bUid, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean[] relations = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("source_id", aUid));
                nameValuePairs.add(new BasicNameValuePair("target_id", bUid));
                HttpGet httpGet = new HttpGet(A_B_RELATION_URL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
                HttpClient httpClient = TCNetUtil.getHttpClient(true);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (!isError(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject sourceUser = jsonObject.getJSONObject("source");
                            relations = new boolean[2];
                            // Each flag is read as a string and compared with "true", so both a
                            // JSON boolean true, which getString turns into text, and the text
                            // "true" count.
                            relations[0] = "true".equals(sourceUser.getString("followed_by"));
                            relations[1] = "true".equals(sourceUser.getString("following"));
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(relations != null, relations);
                }
            }
        }.execute();
    }

    /**
     * Follows the given uid; this parameter shadows the session field of the same name. Success
     * needs only HTTP 200 and a body that isError accepts; the body itself is not parsed.
     */
    public void follow(final String uid, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;

            @SuppressWarnings("deprecation")
            @Override
            protected Void doInBackground(Void... params) {
                HttpPost httpPost = new HttpPost(FOLLOW_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpClient httpClient = TCNetUtil.getHttpClient(true);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (!isError(result)) {
                            isSucceed = true;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, null);
                }
            }
        }.execute();
    }

    /**
     * Checks whether the session uid follows TC_UID by reading index 1 (following) of the array
     * from isAfollowB. The listener gets the request's success flag and a Boolean, which is false
     * when the request failed.
     */
    public void hasFollowTC(final TCStatusListener tcStatusListener) {
        this.isAfollowB(uid, TC_UID, new TCStatusListener() {

            @Override
            public void onTCStatus(boolean isSucceed, Object object) {
                boolean hasFollow = false;
                if (isSucceed) {
                    boolean[] relations = (boolean[]) object;
                    hasFollow = relations[1];
                }
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, hasFollow);
                }
            }
        });
    }

    /**
     * Follows TC_UID and passes the caller's listener through unchanged.
     */
    public void followTC(final TCStatusListener tcStatusListener) {
        this.follow(TC_UID, tcStatusListener);
    }

    /**
     * Loads one status by id through TCNetUtil.httpGet2String; success means the body passes
     * isError and parses through getTcWeibo.
     */
    public void getWeiboById(final String id, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            TCWeibo tcWeibo = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                String result = TCNetUtil.httpGet2String(GET_WEIBO_BY_ID_URL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"), null);
                if (!isError(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        tcWeibo = getTcWeibo(jsonObject);
                        if (tcWeibo != null) {
                            isSucceed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcWeibo);
                }
            }
        }.execute();
    }

    /**
     * Runs the blocking overload below on a worker thread. A null result from it means failure,
     * while an empty list still counts as success.
     */
    public void getWeibosByIds(final ArrayList<String> ids, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            ArrayList<TCWeibo> tcWeibos = null;

            @Override
            protected Void doInBackground(Void... params) {
                tcWeibos = TCSinaWeibo.this.getWeibosByIds(ids);
                if (tcWeibos != null) {
                    isSucceed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcWeibos);
                }
            }
        }.execute();
    }

    /**
     * Blocking batch lookup that the overload above calls from its background task. It returns
     * null on an error body or a parse failure, otherwise the statuses that parsed.
     */
    public ArrayList<TCWeibo> getWeibosByIds(ArrayList<String> ids) {
        ArrayList<TCWeibo> tcWeibos = null;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the ids with commas and drops the trailing one, so ["3","1","2"] becomes "3,1,2";
        // an empty list sends an empty ids value.
        for (String id : ids) {
            stringBuilder.append(id + ",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        nameValuePairs.add(new BasicNameValuePair("ids", stringBuilder.toString()));
        String result = TCNetUtil.httpGet2String(GET_WEIBOS_BY_IDS_URL + "?"
                + URLEncodedUtils.format(nameValuePairs, "UTF-8"), null);
        if (!isError(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray weiboArray = jsonObject.getJSONArray("statuses");
                ArrayList<TCWeibo> tempWeibos = new ArrayList<TCWeibo>();
                for (int i = 0; i < weiboArray.length(); i++) {
                    TCWeibo tcWeibo = getTcWeibo(weiboArray.getJSONObject(i));
                    if (tcWeibo != null) {
                        tempWeibos.add(tcWeibo);
                    }
                }
                // keep the order of the requested ids
                tcWeibos = new ArrayList<TCWeibo>();
                // The server lists statuses in its own order, and this nested scan rebuilds the
                // list in the callers' id order. Ids the server did not return are skipped, and an
                // id listed twice yields the same TCWeibo twice.
                for (String id : ids) {
                    for (TCWeibo weibo : tempWeibos) {
                        if (weibo.id.equals(id)) {
                            tcWeibos.add(weibo);
                            break;
                        }
                    }
                }
                tempWeibos.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tcWeibos;
    }

    /**
     * Loads the comments on status id. since_id and max_id are sent only when non-empty, and count
     * and page only when positive, so the server's defaults apply otherwise. Each comment object
     * goes through getTcWeibo, and those that fail to parse are left out.
     */
    public void getCommentsById(final String id, final String since_id, final String max_id, final int count, final int page,
            final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            ArrayList<TCWeibo> tcWeibos = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                if (!TextUtils.isEmpty(since_id)) {
                    nameValuePairs.add(new BasicNameValuePair("since_id", since_id));
                }
                if (!TextUtils.isEmpty(max_id)) {
                    nameValuePairs.add(new BasicNameValuePair("max_id", max_id));
                }
                if (count > 0) {
                    nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(count)));
                }
                if (page > 0) {
                    nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
                }
                String result = TCNetUtil.httpGet2String(
                        GET_COMMENTS_BY_ID_URL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"),
                        null);
                if (!isError(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray weiboArray = jsonObject.getJSONArray("comments");

                        tcWeibos = new ArrayList<TCWeibo>();
                        for (int i = 0; i < weiboArray.length(); i++) {
                            TCWeibo tcWeibo = getTcWeibo(weiboArray.getJSONObject(i));
                            if (tcWeibo != null) {
                                tcWeibos.add(tcWeibo);
                            }
                        }
                        // tcWeibos is already non-null here, so reaching this line after a
                        // successful parse is what marks success, even with zero comments.
                        if (tcWeibos != null) {
                            isSucceed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcWeibos);
                }
            }
        }.execute();
    }

    /**
     * Posts a comment on status id through TCNetUtil.httpPost2String. Any body that isError
     * accepts counts as success, and nothing is parsed back.
     */
    public void commentWeibo(final String comment, final String id, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;

            @Override
            protected Void doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", access_token);
                map.put("comment", comment);
                map.put("id", id);

                String result = TCNetUtil.httpPost2String(COMMENT_URL, map, false);
                if (!isError(result)) {
                    isSucceed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, null);
                }
            }
        }.execute();
    }

    /**
     * Fetches a profile by uid and parses it with getTCUser; the listener gets the TCUser, or null
     * on failure.
     */
    public void getUserInfo(final String uid, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            TCUser tcUser = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                String result = TCNetUtil.httpGet2String(USER_INFO_RUL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"), null);
                if (!isError(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        tcUser = getTCUser(jsonObject);
                        if (tcUser != null) {
                            isSucceed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcUser);
                }
            }
        }.execute();
    }

    /**
     * Loads a user's timeline. A max_id of null, "" or "0" requests the newest page; any other
     * value pages backward from it. count is always sent as given.
     */
    public void getUserWeibos(final String uid, final String max_id, final int count, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;
            ArrayList<TCWeibo> tcWeibos = null;

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                if (!TextUtils.isEmpty(max_id) && !"0".equals(max_id)) {
                    nameValuePairs.add(new BasicNameValuePair("max_id", max_id));
                }
                nameValuePairs.add(new BasicNameValuePair("count", "" + count));
                String result = TCNetUtil.httpGet2String(
                        USER_TIMELINE_RUL + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"),
                        null);
                if (!isError(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray weiboArray = jsonObject.getJSONArray("statuses");
                        tcWeibos = new ArrayList<TCWeibo>();
                        for (int i = 0; i < weiboArray.length(); i++) {
                            // with max_id set, the first status is the one already shown
                            if (i == 0 && !TextUtils.isEmpty(max_id) && !"0".equals(max_id)) {
                                continue;
                            }
                            TCWeibo tcWeibo = getTcWeibo(weiboArray.getJSONObject(i));
                            if (tcWeibo != null) {
                                tcWeibos.add(tcWeibo);
                            }
                        }
                        // As in getCommentsById, the list exists at this point, so a parsed
                        // response succeeds even when it is empty.
                        if (tcWeibos != null) {
                            isSucceed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, tcWeibos);
                }
            }
        }.execute();
    }

    /**
     * Returns the logged-in user's screen name. When a cached name exists, the listener is called
     * at once on the caller's thread. Otherwise the profile for the session uid is fetched, and
     * the name is stored both in memory and in preferences.
     */
    public void getLogonUser(final Context context, final TCStatusListener listener) {
        if (this.userScreenName != null) {
            if (listener != null) {
                listener.onTCStatus(true, this.userScreenName);
            }
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // getUserInfo starts its own AsyncTask, so this outer task only launches it;
                    // the listener below runs when that inner request finishes.
                    TCSinaWeibo.this.getUserInfo(TCSinaWeibo.this.uid, new TCStatusListener() {

                        @Override
                        public void onTCStatus(boolean isSucceed, Object object) {
                            TCUser user = (TCUser) object;
                            // A failed request (no network) has no user: nothing is cached.
                            if (user == null) {
                                if (listener != null) {
                                    listener.onTCStatus(false, null);
                                }
                                return;
                            }
                            // The name is cached only after a successful fetch. writeBackInfo
                            // clears it on the next login or logout, which forces a refetch for
                            // the new account.
                            TCSinaWeibo.this.userScreenName = user.screen_name;

                            SharedPreferences sharedPref = context.getSharedPreferences(WEIBO_INFO, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            editor.putString(USER_SCREEN_NAME, userScreenName);

                            editor.commit();

                            if (listener != null) {
                                listener.onTCStatus(true, TCSinaWeibo.this.userScreenName);
                            }
                        }
                    });
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Reposts status weiboId with optional text. is_comment is sent as its decimal string, so 1
     * becomes "1". The session uid is included, and any body that isError accepts counts as
     * success.
     */
    public void repostWeibo(final String weiboId, final String status, final int is_comment, final TCStatusListener tcStatusListener) {
        new AsyncTask<Void, Void, Void>() {

            boolean isSucceed = false;

            @Override
            protected Void doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", access_token);
                map.put("uid", uid);
                map.put("id", weiboId);
                if (!TextUtils.isEmpty(status)) {
                    map.put("status", status);
                }
                map.put("is_comment", "" + is_comment);
                String result = TCNetUtil.httpPost2String(REPOST_RUL, map, false);
                if (!isError(result)) {
                    isSucceed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (tcStatusListener != null) {
                    tcStatusListener.onTCStatus(isSucceed, null);
                }
            }
        }.execute();
    }
}
