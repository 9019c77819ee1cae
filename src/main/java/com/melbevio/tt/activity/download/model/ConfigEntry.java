/*
 * Plain holder, filled field by field either by RemoteConfigManager.fetchApps from the server's
 * list or by AppTask for the host's own "s" entries. Those entries use the package name as url and
 * leave name empty.
 */
package com.melbevio.tt.activity.download.model;

/**
 * One app of the wall, as the promotion server lists it.
 */
public class ConfigEntry {
	/**
	 * The server's id; fetchApps also uses it as the folder when none is given.
	 */
	public int appId;
	/** 2 for a link, otherwise an APK to download. */
	public int type;
	/** The APK's or the link's address; also the key of the cell's views. */
	public String url;
	public String name;
	/** Short name for the cell; the name is shown when empty. */
	public String displayName;
	/** The app's package: launched when installed, and the name of its icon on the server. */
	public String packageName;
	/** The package whose installed icon the cell shows. */
	public String appPackage;
	/** "s" for an entry of the host app itself. */
	public String code;
	/** Folder of the app's files on the SD card. */
	public int folder;
}
