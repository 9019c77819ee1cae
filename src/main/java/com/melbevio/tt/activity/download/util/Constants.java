/*
 * Collects the app wall's fixed strings in one place: user texts, intent and message keys,
 * endpoints built on one server base, WAP proxy gateways, SD-card layout, the download table's
 * column pieces and HTTP request headers.
 */
package com.melbevio.tt.activity.download.util;

/**
 * Texts, keys, paths, server addresses, table and request values of the app wall.
 */
public class Constants {
	// texts
	public static final String TITLE_TEXT = "精品应用推荐";
	public static final String NETWORK_ERROR_MESSAGE = "网络不可用，请检查网络设置";
	public static final String NOTIFY_DOWNLOADING = "正在下载";
	public static final String NOTIFY_DOWNLOAD_DONE = "下载完成，点击安装";

	// intent extras and message data
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_NAME = "app_name";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PACKAGE_NAME = "package_name";
	public static final String KEY_PROGRESS = "progress";

	/** Report mode that sends only the reports kept from failed attempts. */
	public static final int SYNC_ACTION = -1001;
	public static final String INSTALL_MIME_TYPE = "application/vnd.android.package-archive";

	// promotion server
	public static final String SERVER = "http://ad.promo.example/wall/";
	/**
	 * These three endpoints are SERVER plus a suffix, so changing SERVER moves all of them; SERVER
	 * already ends in a slash, so no suffix starts with one.
	 */
	public static final String APP_LIST_URL = SERVER + "apps";
	public static final String REPORT_URL = SERVER + "report";
	/**
	 * Ends in a slash, so whatever is appended follows it directly.
	 */
	public static final String ICON_URL = SERVER + "icon/";
	public static final String PARAM_REPORT = "report";

	// kept reports
	public static final String PREFS_NAME = "promo_wall";
	/**
	 * Kept in the PREFS_NAME preferences, so a report that failed to send outlives the attempt and
	 * can go out later in SYNC_ACTION mode.
	 */
	public static final String KEY_PENDING_REPORT = "pending_report";

	// WAP networks that need a proxy, and their gateways
	public static final String PROXY_NETWORK_TYPE = "cmwap";
	public static final String SECOND_PROXY_NETWORK_TYPE = "uniwap";
	public static final String THIRD_PROXY_NETWORK_TYPE = "3gwap";
	public static final String ALT_PROXY_NETWORK_TYPE = "ctwap";
	public static final String PROXY_HOST = "10.0.0.172";
	public static final String ALT_PROXY_HOST = "10.0.0.200";

	// files on the SD card: [ROOT_DIR][app id]/ holds the APK, its ICON_DIR the icon
	public static final String ROOT_DIR = "promo/wall/";
	public static final String ICON_DIR = "icon/";
	public static final String ICON_FILE_NAME = "icon.png";
	/** One character: the finished file's name is the temporary one without it. */
	public static final String TEMP_SUFFIX = "~";

	// download table
	public static final String DB_NAME = "promo_wall.db";
	/**
	 * The table statements are joined from these pieces, and none of them carries surrounding
	 * spaces, so the joining code supplies them.
	 */
	public static final String TABLE_NAME = "pieces";
	public static final String SQL_CREATE_TABLE = "create table";
	public static final String SQL_DROP_TABLE = "drop table if exists";
	public static final String SQL_COLUMNS_START = " (";
	/**
	 * Carries its own comma, which suits a column that another follows; COLUMN_TYPE has none,
	 * which suits the last column.
	 */
	public static final String SEPARATED_COLUMN_TYPE = "text,";
	public static final String COLUMN_TYPE = "integer";
	public static final String FIRST_COLUMN = "url";
	public static final String SECOND_COLUMN = "label";
	public static final String FIFTH_COLUMN = "downloaded";
	public static final String SIXTH_COLUMN = "part";

	// download requests
	public static final String REQUEST_METHOD = "GET";
	public static final String FIRST_HEADER_NAME = "Accept";
	public static final String FIRST_HEADER_VALUE = "*/*";
	public static final String SECOND_HEADER_NAME = "Accept-Language";
	public static final String SECOND_HEADER_VALUE = "zh-CN";
	public static final String URL_HEADER = "Referer";
	public static final String THIRD_HEADER_NAME = "Charset";
	public static final String THIRD_HEADER_VALUE = "UTF-8";
	/**
	 * Together with RANGE_UNIT this forms a resume request such as "Range: bytes=1024-" when 1024
	 * bytes are already on disk.
	 */
	public static final String RANGE_HEADER = "Range";
	public static final String RANGE_UNIT = "bytes";
	public static final String FOURTH_HEADER_NAME = "User-Agent";
	public static final String FOURTH_HEADER_VALUE = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1)";
	public static final String FIFTH_HEADER_NAME = "Connection";
	public static final String FIFTH_HEADER_VALUE = "Keep-Alive";
	/**
	 * Opens a RandomAccessFile for reading and writing, with each content update written
	 * synchronously to the device, so bytes reach storage on every write at some cost in speed.
	 */
	public static final String FILE_ACCESS_MODE = "rwd";
}
