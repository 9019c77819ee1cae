/*
 * Extends DBComment with fields for a reply to one of the user's comments, and fetches such
 * replies from the server. checkNewInfo runs only when the user has a token. It sends the last
 * stored reply id and lets saveToDB parse the returned comments and insert them into the
 * infocenter table. On success, the new last reply id and the running unread count are written to
 * SharedPreferences, and a broadcast is sent when the batch was non-empty. toComment turns a
 * record back into a DBComment for screens that show comments.
 */
package com.tc.tt.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.api.DBComment;
import com.tc.net.TCNetUtil;
import com.tc.tt.TTData;
import com.tc.tt.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯中心
 */
public class TTInfo extends DBComment{

	/**
	 * Name of the SharedPreferences file that holds the last reply id and the unread count.
	 */
	public static final String	TT_INFO_CENTER_PREFERENCE_KEY				= "TT_INFO_CENTER_PREFERENCE_KEY";
	/** 上一次获得的有效 replyid，根据它获取新的 信息 */
	public static final String	TT_INFO_CENTER_PREFERENCE_LASTREPLY_ID		= "TT_INFO_CENTER_PREFERENCE_LASTREPLY_ID";
	/** 未读的新的消息的条数 */
	public static final String	TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT		= "TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT";

	/**
	 * Intent action broadcast after a poll that stored at least one new reply.
	 */
	public static final String	TTINFO_HAS_CHANGED_BROADCAST				= "TTInfo_Has_Changed_Broadcast_Key";

	/** 回复的id */
	public int		reply_id;
	/** 回复了哪条 comment */
	public int		reply_parentid;
	/** 回复者 */
	public String	reply_author;
	/** 回复者的头像 */
	public String	reply_author_avatarUrl;
	/** 回复者的新浪id */
	public String	reply_author_sinaid;
	/** 回复的内容 */
	public String	reply_content;
	/** 回复的时间 */
	public Date		reply_created;

	/** 上面的reply 是回复哪条comment的 */
	public int		comment_id;
	/** 点的类型 area poi city */
	public String	comment_pointType;
	/** 点的id */
	public int		comment_pointId;
	/** 点击那条评论 进入 界面 用的 */
	public String	comment_pointName;
	/** 评论作者，当前用户 */
	public String	comment_author;
	/** 评论作者uid，当前用户 */
	public int		comment_authorId;
	/** 评论作者头像 */
	public String	comment_authorAvatarUrl;
	/** 评价内容 */
	public String	comment_content;
	/** 评论评级 */
	public int		comment_mark;
	/** 评论图片的url */
	public String	comment_image;
	/** 评论时间 */
	public Date		comment_created;
	/** 评论地点 纬度 */
	public float	comment_la;
	/** 评论地点 经度 */
	public float	comment_lo;

	/**
	 * Copies only the comment_* fields; reply fields are dropped. The author id becomes a string,
	 * and the point type name is mapped to its id through TCUtil.
	 */
	public DBComment toComment () {
		final DBComment comment = new DBComment();

		comment.id = comment_id;

		comment.pointid = comment_pointId;
		comment.pointtype = TCUtil.poiType2PoiTypeId(this.comment_pointType);

		comment.pointname = comment_pointName;
		comment.username = this.comment_author;
		comment.uid = comment_authorId + "";
		comment.star = comment_mark;
		comment.content = this.comment_content;
		comment.img = comment_image;

		comment.createtime = this.comment_created;
		comment.la = this.comment_la;
		comment.lo = this.comment_lo;
		comment.avatarUrl = comment_authorAvatarUrl;

		return comment;
	}

	/**
	 * With an empty token, nothing runs and the callback is never called.
	 */
	public static void checkNewInfo (final TCApplication tcApplication, final TCStatusListener callback) {
		// 如果用户登录了
		final String ourToken = tcApplication.getTCToken();
		if (!TCUtil.isStringEmpty(ourToken)) {
			new AsyncTask<Void, Void, Boolean>(){
			// Fields of the anonymous task carry state from onPreExecute through doInBackground to
			// onPostExecute.
			int		lastReplyId	= 0;
			String	tcToken		= "";
			int		unreadCount	= 0;

				@Override
				protected void onPreExecute () {
					// Defaults to 0 when nothing is stored, so the first poll sends 0 as the
					// lastReplyId parameter.
					lastReplyId = tcApplication.getSharedPreferences(TT_INFO_CENTER_PREFERENCE_KEY, android.content.Context.MODE_PRIVATE).getInt(TT_INFO_CENTER_PREFERENCE_LASTREPLY_ID, 0);
					tcToken = tcApplication.getTCToken();
				}

				@Override
				protected Boolean doInBackground (final Void... params) {
					final Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("appname", "TONGTIAN");
					parameters.put("oauthToken", tcToken);
					parameters.put("lastReplyId", lastReplyId);
					TCNetUtil.addMd5AndTime(TCApplication.getServerTime(), parameters);

					final String json = TCNetUtil.httpGet2String("https://service.tt-app.example/homesvcs/repliedComments", parameters);
					// No answer (no network) is a failed check, like a bad one.
					if (json == null) {
						return false;
					}
					try {
						final JSONObject content = new JSONObject(json);
						if ("OK".equalsIgnoreCase(content.getString("status"))) {
							final JSONArray comments = content.getJSONArray("comments");
							// Parses and inserts in one step, and returns null if any element
							// fails to parse.
							final List<TTInfo> infos = TTInfo.saveToDB(tcApplication, comments);
							// 解析或保存失败
							if (infos == null) {
								return false;
							}
							// unreadCount holds this batch's size; it is added to the stored count
							// when saved.
							unreadCount = infos.size();
							if (infos.size() > 0) {
								// The cursor for the next poll is the reply id of the last element
								// in the array.
								final TTInfo lastInfo = infos.get(infos.size() - 1);
								lastReplyId = lastInfo.reply_id;
							}
							return true;
						}
					} catch (final JSONException ex) {
						ex.printStackTrace();
					}

					return false;
				}

				@Override
				protected void onPostExecute (final Boolean result) {
					if (result) {
						// 设置上一次 下载到的id
						final SharedPreferences sp = tcApplication.getSharedPreferences(TT_INFO_CENTER_PREFERENCE_KEY, android.content.Context.MODE_PRIVATE);
						final SharedPreferences.Editor editor = sp.edit();
						editor.putInt(TT_INFO_CENTER_PREFERENCE_LASTREPLY_ID, lastReplyId);
						// Adds to the stored count instead of overwriting it: 3 unread plus a
						// batch of 2 stores 5.
						editor.putInt(TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT, sp.getInt(TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT, 0) + unreadCount);
						editor.commit();

						// 有新消息时发送广播
						if (unreadCount > 0) {
							tcApplication.sendBroadcast(new Intent(TTINFO_HAS_CHANGED_BROADCAST));
						}
					}

					// The callback gets unreadCount, which is still 0 on every failed path because
					// it is set only just before returning true.
					if (callback != null) {
						callback.onTCStatus(result, unreadCount);
					}
				}

			}.execute();
		}
	}

	/**
	 * Parses every element before opening the database, so a JSON or date error returns null and
	 * leaves the table unchanged.
	 */
	private static List<TTInfo> saveToDB (final Context context, final JSONArray comments) {
		try {
			final ArrayList<TTInfo> list = new ArrayList<TTInfo>();
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			for (int i = 0; i < comments.length(); i++) {
				final JSONObject currentObject = comments.getJSONObject(i);
				final JSONObject comment = currentObject.getJSONObject("comment");
				// 只取第一条回复
				final JSONArray replies = currentObject.getJSONArray("replies");
				// Only the first reply is kept. An empty replies array makes getJSONObject(0)
				// throw, which fails the whole batch.
				final JSONObject reply = replies.getJSONObject(0);

				final TTInfo info = new TTInfo();
				info.reply_id = reply.getInt("id");
				info.reply_author = reply.getString("author");
				info.reply_author_avatarUrl = reply.getString("avatarUrl");
				info.reply_author_sinaid = reply.getString("openid");
				info.reply_content = reply.getString("content");
				// Reply times arrive in epoch seconds and are multiplied by 1000 to get
				// milliseconds.
				info.reply_created = new Date(reply.getLong("created") * 1000);
				info.reply_parentid = reply.getInt("parent_id");

				info.comment_author = comment.getString("username");
				info.comment_authorId = comment.getInt("uid");
				info.comment_authorAvatarUrl = comment.getString("avatarUrl");
				info.comment_content = comment.getString("content");
				// Unlike replies, the comment time arrives as text in the yyyy-MM-dd HH:mm:ss form
				// and is parsed in the device's default time zone.
				info.comment_created = dateFormat.parse(comment.getString("createtime"));
				info.comment_id = comment.getInt("id");
				info.comment_image = comment.getString("img");
				info.comment_la = (float)comment.getDouble("la");
				info.comment_lo = (float)comment.getDouble("lo");
				info.comment_mark = comment.getInt("star");
				info.comment_pointId = comment.getInt("pointid");
				info.comment_pointName = comment.getString("pointname");
				info.comment_pointType = comment.getString("pointtype");

				list.add(info);

			}

			final SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(TTData.TT_USER_DB_PATH, Context.MODE_PRIVATE, null);

			// The table-creation SQL from resources runs on every save, before any insert.
			sqLiteDatabase.execSQL(context.getString(R.string.create_infocenter_db));

			for (final TTInfo info : list) {
				final ContentValues cv = new ContentValues();// 实例化ContentValues

				cv.put("reply_id", info.reply_id);
				cv.put("reply_parentid", info.reply_parentid);
				cv.put("reply_author", info.reply_author);
				cv.put("reply_author_avatarUrl", info.reply_author_avatarUrl);
				cv.put("reply_author_sinaid", info.reply_author_sinaid);
				cv.put("reply_content", info.reply_content);
				// Dates are stored back as epoch seconds, matching the server's reply format.
				cv.put("reply_created", info.reply_created.getTime() / 1000);
				cv.put("comment_id", info.comment_id);
				cv.put("comment_pointType", info.comment_pointType);
				cv.put("comment_pointId", info.comment_pointId);
				cv.put("comment_pointName", info.comment_pointName);
				cv.put("comment_author", info.comment_author);
				cv.put("comment_authorId", info.comment_authorId);
				cv.put("comment_authorAvatarUrl", info.comment_authorAvatarUrl);
				cv.put("comment_mark", info.comment_mark);
				cv.put("comment_content", info.comment_content);
				cv.put("comment_image", info.comment_image);
				cv.put("comment_created", info.comment_created.getTime() / 1000);
				cv.put("comment_la", info.comment_la);
				cv.put("comment_lo", info.comment_lo);

				// 循环插入数据到表infocenter
				sqLiteDatabase.insert("infocenter", null, cv);// 执行插入操作
			}
			// 关闭数据库
			sqLiteDatabase.close();
			return list;

		} catch (final JSONException ex) {
			ex.printStackTrace();
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException or ParseException; checkNewInfo treats null as a
		// failed check.
		return null;
	}

}
