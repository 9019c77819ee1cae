/*
 * Helpers for the download feature that inspect the active network, build an Apache HttpClient
 * suited to it, post download-progress notifications and open links in another app.
 * createHttpClient and isSpecialNetwork both read the type name from getNetworkType, so all three
 * agree on what no network means (null) and on which type names get a proxy. The notification and
 * link helpers are independent of the network code and need only a Context.
 */
package com.melbevio.tt.activity.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melbevio.tt.activity.download.util.Constants;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	
	// Returns null when there is no active network; proxy networks get a client routed through their proxy host.
	protected static HttpClient createHttpClient(Context context) {
		
		// A null type means there is no active network, and the method then returns null instead
		// of a client, so callers must check the result.
		String networkType = getNetworkType(context);
		DefaultHttpClient httpClient = null;
		if (networkType != null) {
			// Ordinary networks get a client with the library's default parameters; only proxy
			// network types get the explicit timeouts and buffer size below.
			if (!isSpecialNetwork(context))
				httpClient = new DefaultHttpClient();
			else {
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and read timeouts are 30000 ms, and the socket buffer is 204800
				// bytes.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				HttpConnectionParams.setSocketBufferSize(httpParams, 204800);
				HttpClientParams.setRedirecting(httpParams, true);
				HttpHost httpHost = new HttpHost(Constants.PROXY_HOST, 80);
				// The type is read again here; when it matches ALT_PROXY_NETWORK_TYPE ignoring
				// case, the alternate host on port 80 becomes the default proxy and httpHost goes
				// unused, otherwise PROXY_HOST on port 80 is used.
				if (Constants.ALT_PROXY_NETWORK_TYPE
						.equalsIgnoreCase(getNetworkType(context))) {
					HttpHost pHttpHost = new HttpHost(Constants.ALT_PROXY_HOST, 80);
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
							pHttpHost);
				} else {
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
							httpHost);
				}
				httpClient = new DefaultHttpClient(httpParams);
			}
		}
		return httpClient;
	}
	

	public static void showDownloadNotification(Context context,
			int icon,  String title, int notificationId,
			int flags, Intent intent, String text, int percent) {

		// The ticker text is empty, so the notification appears without scrolling text.
		Notification notification = new Notification(icon, "",
				System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = flags;
		StringBuffer sb=new StringBuffer();
		// A percent outside 0 to 100, for example -1, drops the prefix and shows only the text; 42
		// gives "42%    " followed by the text.
		if (0<=percent&&percent<= 100) {

			sb.append(percent);
			sb.append("%    ");
		}

		sb.append(text);
		notification.setLatestEventInfo(context,
				title,
				sb.toString(), pendingIntent);
		// The id is offset by 400000, so notificationId 7 posts as 400007, and a later call with
		// the same id replaces that notification instead of adding another.
		getNotificationManager(context).notify(
				400000 + notificationId, notification);
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,

				Uri.parse(url));
		// NEW_TASK is required because the Context may not be an Activity, for example a service
		// or the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// True for the network types that must go through a proxy.
	protected static boolean isSpecialNetwork(Context context) {
		String networkType = getNetworkType(context);
		// compareTo is case-sensitive here, unlike the ignore-case comparison in createHttpClient.
		return (networkType != null)
				&& ((networkType.compareTo(Constants.PROXY_NETWORK_TYPE) == 0)
				|| (networkType.compareTo(Constants.SECOND_PROXY_NETWORK_TYPE) == 0) || (networkType.compareTo(Constants.THIRD_PROXY_NETWORK_TYPE) == 0));
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when nothing is connected; otherwise the type name is
		// returned as reported.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
			return null;
		return networkInfo.getTypeName();
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
