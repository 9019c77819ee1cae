/*
 * Carries one live feed entry: a post's ids, author, image URLs, comment count and location, plus
 * the comment, guide and POI it belongs to. As a Parcelable it can cross Android component
 * boundaries. writeToParcel and CREATOR must keep the same field order and types. TTLiveProvider
 * fills the 17-argument constructor from cursor columns 0–16 in that same order, and its cache2DB
 * writes each public instance field as a column named after the field.
 */
package com.tc.tt;

import android.os.Parcel;
import android.os.Parcelable;

public class TTLiveData implements Parcelable {

    public String weiboId;
    public String created_at;
    public String user_uid;
    public String user_screen_name;
    public String user_profile_image_url;
    public String thumbnail_pic;
    public String bmiddle_pic;
    public String original_pic;
    public int comments_count;
    /**
     * Set to TCDraftData.INVALID_LOCATION_VALUE when TTLiveProvider builds an entry from the
     * server list, and overwritten only if the fetched post has geo data.
     */
    public float longitude;
    public float latitude;
    public String commentId;
    public String commentContent;
    public int guideId;
    public String guideName;
    public int poiId;
    public String poiName;

    /**
     * Needed by createFromParcel, which fills the fields one by one.
     */
    public TTLiveData() {
    }

    public TTLiveData(String weiboId, String created_at, String user_uid, String user_screen_name,
            String user_profile_image_url, String thumbnail_pic, String bmiddle_pic, String original_pic,
            int comments_count, float longitude, float latitude, String commentId, String commentContent, int guideId,
            String guideName, int poiId, String poiName) {
        super();
        this.weiboId = weiboId;
        this.created_at = created_at;
        this.user_uid = user_uid;
        this.user_screen_name = user_screen_name;
        this.user_profile_image_url = user_profile_image_url;
        this.thumbnail_pic = thumbnail_pic;
        this.bmiddle_pic = bmiddle_pic;
        this.original_pic = original_pic;
        this.comments_count = comments_count;
        this.longitude = longitude;
        this.latitude = latitude;
        this.commentId = commentId;
        this.commentContent = commentContent;
        this.guideId = guideId;
        this.guideName = guideName;
        this.poiId = poiId;
        this.poiName = poiName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is 8 strings, an int, 2 floats, 2 strings, an int, a string, an int and a
        // string. createFromParcel reads in exactly this order, so any change here must be
        // mirrored there.
        dest.writeString(weiboId);
        dest.writeString(created_at);
        dest.writeString(user_uid);
        dest.writeString(user_screen_name);
        dest.writeString(user_profile_image_url);
        dest.writeString(thumbnail_pic);
        dest.writeString(bmiddle_pic);
        dest.writeString(original_pic);
        dest.writeInt(comments_count);
        dest.writeFloat(longitude);
        dest.writeFloat(latitude);
        dest.writeString(commentId);
        dest.writeString(commentContent);
        dest.writeInt(guideId);
        dest.writeString(guideName);
        dest.writeInt(poiId);
        dest.writeString(poiName);
    }

    /**
     * Static creator that the Parcelable mechanism looks up by the name CREATOR to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<TTLiveData> CREATOR = new Parcelable.Creator<TTLiveData>() {

        @Override
        public TTLiveData createFromParcel(Parcel source) {
            TTLiveData liveData = new TTLiveData();
            liveData.weiboId = source.readString();
            liveData.created_at = source.readString();
            liveData.user_uid = source.readString();
            liveData.user_screen_name = source.readString();
            liveData.user_profile_image_url = source.readString();
            liveData.thumbnail_pic = source.readString();
            liveData.bmiddle_pic = source.readString();
            liveData.original_pic = source.readString();
            liveData.comments_count = source.readInt();
            liveData.longitude = source.readFloat();
            liveData.latitude = source.readFloat();
            liveData.commentId = source.readString();
            liveData.commentContent = source.readString();
            liveData.guideId = source.readInt();
            liveData.guideName = source.readString();
            liveData.poiId = source.readInt();
            liveData.poiName = source.readString();
            return liveData;
        }

        @Override
        public TTLiveData[] newArray(int size) {
            return new TTLiveData[size];
        }
    };

}
