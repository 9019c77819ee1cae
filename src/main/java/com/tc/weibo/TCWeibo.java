/*
 * Plain data holder for one status: public fields carry its text, picture addresses, author,
 * counters and an optional position, and nothing here checks or fills them.
 */
package com.tc.weibo;

/**
 * A Weibo status, or a comment of the same shape.
 */
public class TCWeibo {

    public String id;
    public String created_at;
    public String text;
    public String source;
    public String thumbnail_pic;
    public String bmiddle_pic;
    public String original_pic;
    public TCUser user;
    public int reposts_count;
    public int comments_count;
    public int attitudes_count;
    /** null when the status carries no position. */
    public Geo geo;

    /**
     * A non-static inner class, so a Geo can only be built through an existing status, as in
     * status.new Geo(...), and it keeps a reference to that status.
     */
    public class Geo {

        public double longitude;
        public double latitude;
        public String city_name;
        public String province_name;
        public String address;

        public Geo(double longitude, double latitude, String city_name, String province_name, String address) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.city_name = city_name;
            this.province_name = province_name;
            this.address = address;
        }
    }
}
