/*
 * Holds the fixed values of the ad, the detail page and the update check. Paths and URLs elsewhere
 * are built by joining these with plain concatenation, so the slashes and suffixes here must match
 * how they are joined.
 */
package com.melbevio.tt.activity.download3.util;

/**
 * Texts, paths, server addresses and table names of the ad, detail page and update check.
 */
public class Constants {
	// detail page
	public static final String THEME_COLOR = "#31c7ce";
	public static final String NAME_LABEL = "名称";
	public static final String DATE_LABEL = "更新";
	public static final String AUTHOR_LABEL = "作者";
	public static final String SIZE_LABEL = "大小";
	public static final String DESCRIPTION_LABEL = "应用介绍";
	public static final String GRID_TITLE = "相关应用";
	public static final String ACTION_LABEL = "免费下载";
	/**
	 * Replaces the action caption when the APK is already on the card or has just been opened for
	 * install.
	 */
	public static final String INSTALL_LABEL = "安装";

	// files on the SD card: ROOT_DIR starts with "/" (UpdateChecker joins it both with and
	// without one)
	public static final String ROOT_DIR = "/promo";
	/**
	 * Together with CONFIG_SUFFIX this builds both the server's config URL and the file
	 * readSavedConfig looks for, [SD card]/promo/config.txt.
	 */
	public static final String CONFIG_NAME = "config";
	public static final String CONFIG_SUFFIX = ".txt";
	/**
	 * Both pages are fetched from PAGE_URL plus version, a slash and the name, and stored under
	 * the same name in the version directory; the ad appears only once both exist.
	 */
	public static final String FRONT_PAGE_NAME = "page1.png";
	public static final String BACK_PAGE_NAME = "page2.png";
	/**
	 * A finished download ending in this suffix is opened for install, and any other finished file
	 * is treated as an ad page.
	 */
	public static final String APK_SUFFIX = ".apk";
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	// ad server
	public static final String SERVER = "http://ad.promo.example/ad/";
	public static final String CONFIG_URL = SERVER + CONFIG_NAME + CONFIG_SUFFIX;
	/**
	 * Requested with type, channel and the last shown version as query parameters.
	 */
	public static final String UPDATE_URL = SERVER + "update";
	/**
	 * Requested with the app id and the batch of related apps.
	 */
	public static final String DETAIL_URL = SERVER + "detail";
	public static final String PAGE_URL = SERVER + "page/";

	// update check
	public static final String FORCE_CHECK_CHANNEL = "debug";
	public static final String LOG_TAG = "PromoUpdate";
	public static final String MSG_CHECK_SKIPPED = "checked less than 5 minutes ago, skipped";
	/**
	 * A different preferences file from the app wall's promo_wall, so the two kept states stay
	 * apart.
	 */
	public static final String PREFS_NAME = "promo_ad";
	public static final String KEY_CONFIG = "config";
	public static final String KEY_LAST_CHECK = "last_check";
	/**
	 * Holds the versionCode of the last ad shown; checkUpdate sends it and accepts only a higher
	 * one.
	 */
	public static final String KEY_SHOWN_VERSION = "shown_version";

	// download queue table
	public static final String DB_NAME = "promo_tasks.db";
	public static final String TABLE_TASKS = "tasks";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_FILE_PATH = "path";
	/**
	 * Another name for the same path column.
	 */
	public static final String COLUMN_TARGET = COLUMN_FILE_PATH;
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_KIND = "kind";
	public static final String COLUMN_ETAG = "etag";
	public static final String COLUMN_MD5 = "md5";
	public static final String COLUMN_RETRIES = "retries";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	/**
	 * None of these pieces carries spaces, so joining them needs a separator between each.
	 */
	public static final String SQL_CREATE = "create";
	public static final String SQL_TABLE = "table";
	public static final String SQL_INTEGER = "integer";
	public static final String SQL_PRIMARY_KEY = "primary key";
	public static final String SQL_AUTOINCREMENT = "autoincrement";
	public static final String SQL_TEXT = "text";
	public static final String SQL_LONG = "long";
	public static final String SQL_DEFAULT = "default";
	public static final String SQL_CLOSE = ")";
	public static final String SQL_DROP = "drop";
	public static final String SQL_IF = "if";
	public static final String SQL_EXISTS = "exists";

	// download requests
	public static final String TEMP_SUFFIX = ".tmp";
	/**
	 * Opens a RandomAccessFile for reading and writing without forcing each write to storage.
	 */
	public static final String RANDOM_ACCESS_MODE = "rw";
	public static final String RANGE_UNIT = "bytes";
	/**
	 * Sent as, for example, "Range: bytes=2048-" to resume after 2048 bytes are already on disk.
	 */
	public static final String HEADER_RANGE = "Range";
	public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
	public static final String HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_KEY_A = "Accept";
	public static final String HEADER_VALUE_A = "*/*";
	public static final String HEADER_KEY_B = "Accept-Language";
	public static final String HEADER_VALUE_B = "zh-CN";
	public static final String HEADER_KEY_C = "Accept-Charset";
	public static final String HEADER_VALUE_C = "UTF-8";
	public static final String HEADER_KEY_D = "User-Agent";
	public static final String HEADER_VALUE_D = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1)";
	public static final String HEADER_KEY_E = "Connection";
	public static final String HEADER_VALUE_E = "Keep-Alive";
}
