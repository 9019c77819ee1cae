/*
 * Talks to the promotion server through Apache HttpClient. fetchApps parses the wall's list into
 * ConfigEntry objects, and fetchConfigInfo posts the kept click report. Both go through request,
 * which builds a fresh client per call, accepts only an HTTP 200 answer with a JSON body, and
 * shuts the client's connections down on every path. The singleton keeps the latest application
 * context, which the report path needs to clear the stored report.
 */
package com.melbevio.tt.activity.download;

import android.content.Context;

import com.melbevio.tt.activity.download.model.ConfigEntry;
import com.melbevio.tt.activity.download.model.ConfigResponse;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the promotion server: the wall's app list and the click reports. Both calls block
 * and answer null when the server cannot be reached or does not answer.
 */
public class RemoteConfigManager {
	private static RemoteConfigManager instance;
	private Context context;

	public static synchronized RemoteConfigManager getInstance(Context context) {
		if (instance == null)
			instance = new RemoteConfigManager();
		// Replaced on every call; only the application context is kept, so the static instance
		// holds no activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** Sends the reports ("id,index;id,index..."); once accepted none is kept any more. */
	public ConfigResponse fetchConfigInfo(String report) {
		try {
			HttpPost post = new HttpPost(Constants.REPORT_URL);
			// Sent as one form field, encoded as UTF-8.
			List params = new ArrayList();
			params.add(new BasicNameValuePair(Constants.PARAM_REPORT, report));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			JSONObject json = request(post);
			if (json == null)
				return null;
			ConfigResponse response = new ConfigResponse();
			response.status = json.getInt("status");
			// Only status 0 clears the kept report; any other status leaves it as stored.
			if (response.status == 0)
				AppUtils.savePendingReport(context, "");
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	/** The apps listed at the address, in the server's order. */
	public List fetchApps(String url) {
		try {
			JSONObject json = request(new HttpGet(url));
			if (json == null)
				return null;
			// A body without "apps" throws, and the whole call answers null rather than a partial
			// list.
			JSONArray array = json.getJSONArray("apps");
			List apps = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ConfigEntry entry = new ConfigEntry();
				// The keys id, type, url and name are required: one entry missing any of them
				// discards the entire list.
				entry.appId = item.getInt("id");
				entry.type = item.getInt("type");
				entry.url = item.getString("url");
				entry.name = item.getString("name");
				entry.displayName = item.optString("displayName");
				// Gives null rather than "" when the key is absent; appPackage starts out equal to
				// it.
				entry.packageName = item.optString("package", null);
				entry.appPackage = entry.packageName;
				entry.code = item.optString("code");
				// Without a folder key, the app's files go under its app id.
				entry.folder = item.optInt("folder", entry.appId);
				apps.add(entry);
			}
			return apps;
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject request(HttpUriRequest request) throws Exception {
		// A null client is answered with null, the same as a server failure.
		HttpClient client = NetworkUtils.createHttpClient(context);
		if (client == null)
			return null;
		try {
			HttpResponse response = client.execute(request);
			// Non-200 answers are never parsed.
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			// Runs on every path, so each call releases its own connections.
			client.getConnectionManager().shutdown();
		}
	}
}
