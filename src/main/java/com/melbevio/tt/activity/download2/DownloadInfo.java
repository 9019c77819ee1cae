/*
 * Plain record of one saved download, holding the nine values DownloadDao maps to and from table
 * columns, with the column names copied from Constants.
 */
package com.melbevio.tt.activity.download2;

import com.melbevio.tt.activity.common.Constants;

class DownloadInfo {
	
	public final static String COLUMN_ID = Constants.COLUMN_ID;
	public final static String COLUMN_URL = Constants.COLUMN_URL;
	public final static String COLUMN_PATH = Constants.COLUMN_PATH;
	public final static String COLUMN_DOWNLOADED = Constants.COLUMN_DOWNLOADED;
	public final static String COLUMN_TOTAL = Constants.COLUMN_TOTAL;
	public final static String COLUMN_STATE = Constants.COLUMN_STATE;
	public final static String COLUMN_ETAG = Constants.COLUMN_ETAG;
	public final static String COLUMN_CONTENT_TYPE = Constants.COLUMN_CONTENT_TYPE;
	public final static String COLUMN_KIND = Constants.COLUMN_KIND;
	public final static String COLUMN_LABEL = Constants.COLUMN_LABEL;

	public String url;
	public String path;
	public int downloaded;
	public int total;
	public int state;
	public String contentType;
	public String eTag;
	public int kind;
	public String label;
	
	/**
	 * total starts at -1 rather than 0, and every other field keeps its Java default until it is
	 * set.
	 */
	public DownloadInfo() {
		total = -1;
	}
	
	@Override
	public String toString() {
		// kind is left out of the text.
		return "[" + url +" " + path + " " + state + " " + downloaded + " " + total + "  " + contentType + "  " + eTag + " " + label+ "]";
	}

}
