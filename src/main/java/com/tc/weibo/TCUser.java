/*
 * Parcelable profile of a user of a weibo service, held in public fields. Identity is type plus
 * uid only: equals and hashCode ignore every other field. writeToParcel and CREATOR must keep one
 * order, the nine strings then the three counts, as in the constructor.
 */
package com.tc.weibo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of a Weibo service. Two users are equal when type and uid are equal, so a user that went
 * through a Parcel still matches the original.
 */
public class TCUser implements Parcelable {

    /** Service of the account, e.g. "SINA". */
    public String type;
    /**
     * Together with type, the only field that decides equality.
     */
    public String uid;
    public String screen_name;
    public String gender;
    public String name;
    public String url;
    public String profile_image_url;
    public String location;
    public String description;
    public int followers_count;
    public int friends_count;
    public int statuses_count;

    public TCUser(String type, String uid, String screen_name, String gender, String name, String url,
            String profile_image_url, String location, String description, int followers_count, int friends_count,
            int statuses_count) {
        this.type = type;
        this.uid = uid;
        this.screen_name = screen_name;
        this.gender = gender;
        this.name = name;
        this.url = url;
        this.profile_image_url = profile_image_url;
        this.location = location;
        this.description = description;
        this.followers_count = followers_count;
        this.friends_count = friends_count;
        this.statuses_count = statuses_count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TCUser)) {
            return false;
        }
        TCUser other = (TCUser) o;
        // Null-safe: two users whose type and uid are both null are equal.
        return (type == null ? other.type == null : type.equals(other.type))
                && (uid == null ? other.uid == null : uid.equals(other.uid));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal users hash the same; both null gives 0.
        return (type == null ? 0 : type.hashCode()) * 31 + (uid == null ? 0 : uid.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the constructor's parameters, which createFromParcel fills in read
        // order.
        dest.writeString(type);
        dest.writeString(uid);
        dest.writeString(screen_name);
        dest.writeString(gender);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(profile_image_url);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeInt(followers_count);
        dest.writeInt(friends_count);
        dest.writeInt(statuses_count);
    }

    public static final Parcelable.Creator<TCUser> CREATOR = new Parcelable.Creator<TCUser>() {

        @Override
        public TCUser createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the order they were
            // written.
            return new TCUser(source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public TCUser[] newArray(int size) {
            return new TCUser[size];
        }
    };
}
