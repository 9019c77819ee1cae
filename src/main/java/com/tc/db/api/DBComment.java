/*
 * Holds one comment about a point and moves it between JSON, Parcels and a liked flag stored on
 * the device. fromJSONObject builds a comment from a server object. CREATOR and writeToParcel pass
 * it between components. The two Context methods record, in private preferences, whether this
 * comment id was liked. Field order in writeToParcel and createFromParcel must stay identical,
 * because a Parcel is read back in the order it was written.
 */
package com.tc.db.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tc.TCUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DBComment implements Parcelable {
	//	点评点ID
	public long id;
	//点评对象类型 1，景区 2，餐饮 3，购物 4，酒店 5，娱乐 6，商铺 7，景点 8，目的地
	public int pointtype;
	//点评对象ID
	public long pointid;
	//点评对象名称
	public String pointname;
	//	点评者的uid
	public String uid;
	//	点评者的内容
	public String content;

	// 点评者昵称
	public String username;
	//点评者头像URL
	public String avatarUrl;
	// 赞一个的数目
	public int like;

	//评论数量
	public int reply;

	//评论者对点评对象的打分
	public float star;
	// 点评者的经纬度
	public double la;
	//点评点的图片，无则为空
	public String img;
	// 点评者的经纬度
	public double lo;
	// 点评时间
	public Date createtime;
	// 点评来源
	public String source;

	/**
	 * One formatter is shared by JSON parsing, parcel writing and parcel reading, so a time keeps
	 * the same pattern through a round trip.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static DBComment fromJSONObject(JSONObject json) {
		DBComment comment = new DBComment();
		// The opt getters never throw: missing numbers become 0 (NaN for la and lo), and missing
		// strings become empty text.
		comment.id = json.optLong("id");
		comment.pointtype = json.optInt("pointtype");
		comment.pointid = json.optLong("pointid");
		comment.pointname = json.optString("pointname");
		comment.content = json.optString("content");
		comment.uid = json.optString("uid");
		comment.username = json.optString("username");
		comment.avatarUrl = json.optString("avatarUrl");
		comment.like = json.optInt("like");
		comment.reply = json.optInt("reply");
		comment.star = json.optInt("star");
		comment.la = json.optDouble("la");
		comment.lo = json.optDouble("lo");
		comment.img = json.optString("img");
		// Whatever TCUtil.isStringEmpty treats as empty is stored as "", so an image is stored in
		// only one empty form.
		if (TCUtil.isStringEmpty(comment.img)) {
			comment.img = "";
		}
		try {
			// A missing or unparsable createtime leaves the field null; the exception is only
			// printed.
			comment.createtime = dateFormat.parse(json.optString("createtime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		comment.source = json.optString("source");

		return comment;
	}

	public static final Parcelable.Creator<DBComment> CREATOR = new Parcelable.Creator<DBComment>() {
		@Override
		public DBComment createFromParcel(Parcel source) {
			DBComment dbComment = new DBComment();
			dbComment.id = source.readLong();
			dbComment.pointtype = source.readInt();
			dbComment.pointid = source.readLong();
			dbComment.pointname = source.readString();
			dbComment.uid = source.readString();
			dbComment.content = source.readString();
			dbComment.username = source.readString();
			dbComment.avatarUrl = source.readString();
			dbComment.like = source.readInt();
			dbComment.reply = source.readInt();
			dbComment.star = source.readFloat();
			dbComment.la = source.readDouble();
			dbComment.lo = source.readDouble();
			dbComment.img = source.readString();
			try {
				// Reads back the text written by writeToParcel; the empty text written for a null
				// time fails to parse, so a null time stays null.
				dbComment.createtime = dateFormat.parse(source.readString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dbComment.source = source.readString();
			return dbComment;
		}

		@Override
		public DBComment[] newArray(int size) {
			return new DBComment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(pointtype);
		dest.writeLong(pointid);
		dest.writeString(pointname);
		dest.writeString(uid);
		dest.writeString(content);
		dest.writeString(username);
		dest.writeString(avatarUrl);
		dest.writeInt(like);
		dest.writeInt(reply);
		dest.writeFloat(star);
		dest.writeDouble(la);
		dest.writeDouble(lo);
		dest.writeString(img);
		// createtime stays null when the date could not be parsed
		dest.writeString(createtime == null ? "" : dateFormat.format(createtime));
		dest.writeString(source);
	}

	private static final String COMMENT_ZAN = "COMMENT_ZAN";

	public boolean isCommentZaned(Context context) {
		// Looks up this comment's id as a key in the private COMMENT_ZAN preferences; a missing
		// key means not liked.
		SharedPreferences sharedPreferences = context.getSharedPreferences(COMMENT_ZAN, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(String.valueOf(id), false);
	}

	public void setCommentZaned(Context context) {
		// Stores true under the id and commits synchronously; nothing here clears the flag again.
		SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(COMMENT_ZAN, Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean(String.valueOf(id), true);
		sharedPreferences.commit();
	}
}
