/*
 * Turns one JSON object from the ad server into a plain holder of an app's ad and detail fields.
 * fromJson reads every key with opt calls, so a missing key leaves 0 or an empty string instead of
 * throwing. It walks the related array recursively, which builds nested AppConfig objects whose
 * own related lists are filled the same way.
 */
package com.melbevio.tt.activity.data;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One promoted app as the ad server describes it: the ad's version and close delay from the
 * update check, the texts, links and related apps from the detail request.
 */
public class AppConfig {
	/** Seconds before the ad can be closed. */
	public int height;
	/** Version of the ad (names its page files) or, in a detail, of the app. */
	public int versionCode;
	public String id;
	public String name;
	public String author;
	public String date;
	/** In KB. */
	public int size;
	public String description;
	public String iconUrl;
	public String apkUrl;
	public List<String> screenshots = new ArrayList<String>();
	public List<AppConfig> related = new ArrayList<AppConfig>();
	/** Loaded from iconUrl before the app is shown. */
	public Bitmap icon;

	public static AppConfig fromJson(JSONObject json) {
		AppConfig config = new AppConfig();
		config.height = json.optInt("seconds");
		config.versionCode = json.optInt("versionCode");
		config.id = json.optString("id");
		config.name = json.optString("name");
		config.author = json.optString("author");
		config.date = json.optString("date");
		config.size = json.optInt("size");
		config.description = json.optString("description");
		config.iconUrl = json.optString("icon");
		config.apkUrl = json.optString("apk");
		JSONArray shots = json.optJSONArray("screenshots");
		// A missing screenshots array leaves the list empty; the null check sits in the loop
		// condition, so no separate branch is needed.
		for (int i = 0; shots != null && i < shots.length(); i++) {
			config.screenshots.add(shots.optString(i));
		}
		JSONArray apps = json.optJSONArray("related");
		for (int i = 0; apps != null && i < apps.length(); i++) {
			// Each element must be a JSON object, because optJSONObject returns null otherwise and
			// the recursive call reads from its argument.
			config.related.add(fromJson(apps.optJSONObject(i)));
		}
		return config;
	}
}
