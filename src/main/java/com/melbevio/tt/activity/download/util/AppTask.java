/*
 * Runs once per wall load. doInBackground fetches the list on a worker thread and appends one
 * entry per host launcher activity. onPostExecute, on the main thread, hands the result to the
 * list view and swaps the spinner for the grid. The background argument is ignored; the address
 * comes from the constructor's array.
 */
package com.melbevio.tt.activity.download.util;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.melbevio.tt.activity.download.RemoteConfigManager;
import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.ui.AppListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the wall's app list from the address infos[0] and shows it; the host app's own entries
 * ("s") follow the server's apps. Without an answer the wall shows an empty grid, so sync stays
 * at hand.
 */
public class AppTask extends AsyncTask<String, Void, List> {
	private Activity activity;
	private AppListView listView;
	private String[] infos;

	public AppTask(Activity activity, AppListView listView, String[] infos) {
		this.activity = activity;
		this.listView = listView;
		this.infos = infos;
	}

	@Override
	protected List doInBackground(String... params) {
		// infos must hold at least one element.
		List apps = RemoteConfigManager.getInstance(activity).fetchApps(infos[0]);
		if (apps != null) {
			// Host entries are added only when the server answered, so a failed load shows no
			// entries at all.
			for (int i = 0; i < AppRegistry.serviceInfo.size(); i++) {
				ResolveInfo info = (ResolveInfo) AppRegistry.serviceInfo.get(i);
				ConfigEntry entry = new ConfigEntry();
				entry.code = "s";
				entry.packageName = info.activityInfo.packageName;
				entry.appPackage = entry.packageName;
				// The package doubles as url, which keys the cell's views.
				entry.url = entry.packageName;
				entry.name = "";
				apps.add(entry);
			}
		}
		return apps;
	}

	@Override
	protected void onPostExecute(List apps) {
		if (apps == null) {
			apps = new ArrayList();
			// A null list means the fetch failed: the toast tells the user while the empty grid
			// still appears.
			AppUtils.showNetworkError(activity);
		}
		listView.setApps(apps);
		listView.showContent();
	}
}
