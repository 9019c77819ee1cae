/*
 * Adapts a static list of ConfigEntry records into AppItemView cells for the grid. For each
 * position the icon is chosen in stages, each later stage overriding the earlier ones when it
 * applies: the system default icon, a cached icon file on external storage, the installed app's
 * own icon, and for entries with code "s" an icon and label from AppRegistry.serviceInfo. When no
 * cached file exists and a network is active, it starts an ImageLoader for the entry's package
 * name and passes it the handler received from AppListView.
 */
package com.melbevio.tt.activity.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.download.util.AppRegistry;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.Constants;
import com.melbevio.tt.activity.download.util.IconLoader;
import com.melbevio.tt.activity.download.task.ImageLoader;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter shares the list passed to the most recent constructor.
	 */
	public static List apps;

	/**
	 * Package names for which an icon load has already been started, shared across adapters so
	 * each package is requested at most once while this class stays loaded.
	 */
	public static Hashtable requestedPackages = new Hashtable();
	/**
	 * Package names recorded by ListHandler; a name in this table stops getView from starting
	 * another load for it.
	 */
	public Hashtable pendingIcons = new Hashtable();
	private Handler handler;
	Context context;
	private PackageManager packageManager;

	public AppListAdapter(Context context, List apps, Handler handler) {
		this.handler = handler;
		AppListAdapter.apps = apps;
		this.context = context;
		// Fills AppRegistry's installed-app data if it is still empty; getView repeats the same
		// check before reading it.
		if (AppRegistry.mainActivities == null) {
			AppRegistry.initMainActivities(context);
		}
		packageManager = context.getPackageManager();
	}

	/**
	 * Refers only to the cell built by the latest getView call and is overwritten each time.
	 */
	private AppItemView itemView;

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new cell is built on every call, so the StateFlags
		// registration in AppItemView's constructor runs each time a cell is drawn.
		itemView = new AppItemView(this, context,
				(ConfigEntry) apps.get(position), position, parent);

		View view = itemView;

		Drawable icon = context.getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The path is external root + "/" + ROOT_DIR + folder + "/" + ICON_DIR +
			// ICON_FILE_NAME; no separator is added between ROOT_DIR and folder or between
			// ICON_DIR and the file name.
			String iconPath = Environment.getExternalStorageDirectory() + "/"
					+ Constants.ROOT_DIR
					+ ((ConfigEntry) apps.get(position)).folder + "/"
					+ Constants.ICON_DIR + Constants.ICON_FILE_NAME;

			if (new File(iconPath).exists()) {
				icon = IconLoader.loadDrawable(context, iconPath);
			} else {
				if (AppUtils.getActiveNetwork(context) != null) {
					String packageName = ((ConfigEntry) apps
							.get(position)).packageName;
					if (packageName != null) {
						if(!requestedPackages.containsKey(((ConfigEntry) apps
								.get(position)).packageName)){
							requestedPackages.put(((ConfigEntry) apps
									.get(position)).packageName, 1);
							if(!pendingIcons.containsKey(packageName)){
								new ImageLoader().loadImage(((ConfigEntry) apps
										.get(position)).packageName,
										((ConfigEntry) apps.get(position)).folder, handler);
							}
						}

					}
				}
			}
		}

		String appName = ((ConfigEntry) apps.get(position)).displayName;
		// A null or empty display name falls back to the entry's plain name field.
		if (appName != null && !appName.equals("")) {
			itemView.nameView.setText(appName);
		} else {
			itemView.nameView.setText(((ConfigEntry) apps.get(position)).name);
		}
		itemView.icon.setImageDrawable(icon);

		if (AppRegistry.mainActivities == null) {
			AppRegistry.initMainActivities(context);
		}

		// When the entry's appPackage is installed, its own icon replaces the default or cached
		// one; a failed lookup leaves the earlier icon in place.
		if (AppRegistry.installedPackages
				.contains(((ConfigEntry) apps.get(position)).appPackage)) {
			try {
				Drawable newIcon = packageManager
						.getApplicationIcon(((ConfigEntry) apps.get(position))
								.appPackage);
				itemView.icon.setImageDrawable(newIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Entries of type "s" show the matching resolved activity, counted from the end of the list
		try {
			// Example: with 10 apps, 3 resolved entries and position 8, the index is 3 - (10 - 8)
			// = 1. An index out of range throws, and the empty catch leaves the cell as it was set
			// above.
			if ("s".equals(((ConfigEntry) apps.get(position)).code)) {
				itemView.icon
						.setImageDrawable(((ResolveInfo) AppRegistry.serviceInfo
								.get(AppRegistry.serviceInfo.size()
										- (apps.size() - position))).activityInfo
								.loadIcon(context.getPackageManager()));
				itemView.nameView
						.setText(((ResolveInfo) AppRegistry.serviceInfo
								.get(AppRegistry.serviceInfo.size()
										- (apps.size() - position))).activityInfo
								.loadLabel(context.getPackageManager()));
			}
		} catch (Exception e2) {

		}

		return view;
	}
}
