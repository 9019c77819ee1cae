/*
 * Holds the fields of one draft record: its text, an optional picture path, share targets, a
 * position, a point of interest and a comment type. All fields are public and are set through the
 * single constructor.
 */
package com.tc;

public class TCDraftData {

	/**
	 * Stored in la or lo to mark a missing position; 777 is outside the range of any latitude or
	 * longitude.
	 */
	public static final float INVALID_LOCATION_VALUE = 777f;

	/**
	 * Integers used as flags: 1 means true and 0 means false.
	 */
	public static final int TC_TRUE = 1;

	public static final int TC_FALSE = 0;

	/**
	 * Values for commentType, numbered 0 to 3.
	 */
	public static final int COMMENT_TYPE_COMMENT = 0;

	public static final int COMMENT_TYPE_SIGN = 1;

	public static final int COMMENT_TYPE_SHARE = 2;

	public static final int COMMENT_TYPE_RECORD = 3;

	public int id;

	public int createTime;

	public String content;

	public float la;

	public float lo;

	public int poiTypeId;

	public int poiId;

	public String picPath;

	public String shareTo;

	public int commentType;

	public TCDraftData(int id, int createTime, float la, float lo, int poiTypeId, int poiId, String content,
			String picPath, String shareTo, int commentType) {
		this.id = id;
		this.createTime = createTime;
		this.la = la;
		this.lo = lo;
		this.poiTypeId = poiTypeId;
		this.poiId = poiId;
		this.content = content;
		this.picPath = picPath;
		this.shareTo = shareTo;
		this.commentType = commentType;
	}

}
