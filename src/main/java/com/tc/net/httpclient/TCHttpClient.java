/*
 * Sends GET and form POST requests through a four-thread pool and reports to a
 * TCHttpResponseHandler on the main thread. Each Request is also listed in requests under the url
 * the caller gave; cancalRequestByUrl uses that list to mark and abort them. A request's entry is
 * removed on the main thread just before its delivery. A fresh client from TCNetUtil serves each
 * request, and its connection manager is shut down afterwards.
 */
package com.tc.net.httpclient;

import android.os.Handler;
import android.os.Looper;

import com.tc.net.TCNetUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous HTTP client: requests run on a thread pool and each answer is delivered to its
 * handler on the main thread. Requests can be cancelled by the URL they were made with.
 */
public class TCHttpClient {

	private final String appName;
	private final int appVersionCode;
	private final boolean isHttps;
	private String userAgent;

	/**
	 * At most four requests run at once; the rest wait in the executor's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by the caller's url without the query string, so cancelling one url covers all its
	 * parameter sets. Access is guarded by locking on the map itself.
	 */
	private final Map<String, List<Request>> requests = new HashMap<String, List<Request>>();

	/**
	 * isHttps (or an https URL) is passed to TCNetUtil.getHttpClient.
	 */
	public TCHttpClient(String appName, int appVersionCode, boolean isHttps) {
		this.appName = appName;
		this.appVersionCode = appVersionCode;
		this.isHttps = isHttps;
	}

	/**
	 * Replaces the default User-Agent ("appName/appVersionCode" before TCNetUtil's one).
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Every unfinished request made with this url delivers nothing.
	 */
	public void cancalRequestByUrl(String url) {
		List<Request> list;
		synchronized (requests) {
			// The list is taken out under the lock and cancelled outside it. Requests that finish
			// later find no list and skip removal.
			list = requests.remove(url);
		}
		if (list != null) {
			for (Request request : list) {
				request.cancel();
			}
		}
	}

	public <T> void get(String url, TCHttpResponseHandler<T> handler) {
		get(url, null, handler);
	}

	public <T> void get(String url, TCRequestParams params, TCHttpResponseHandler<T> handler) {
		String requestUrl = params == null ? url : params.getUrlWithQueryString(url);
		submit(new Request(url, requestUrl, null, handler));
	}

	/**
	 * The parameters go both into the URL (through getUrlWithQueryString) and into a form body.
	 */
	public <T> void post(String url, TCRequestParams params, TCHttpResponseHandler<T> handler) {
		String requestUrl = params == null ? url : params.getUrlWithQueryString(url);
		// A non-null form is what makes run send a POST, so even with no params an empty form
		// still goes out as a POST.
		List<NameValuePair> form = params == null ? new ArrayList<NameValuePair>() : params.getParamsList();
		submit(new Request(url, requestUrl, form, handler));
	}

	private void submit(Request request) {
		synchronized (requests) {
			List<Request> list = requests.get(request.url);
			if (list == null) {
				list = new ArrayList<Request>();
				requests.put(request.url, list);
			}
			list.add(request);
		}
		executor.execute(request);
	}

	private void finished(Request request) {
		synchronized (requests) {
			List<Request> list = requests.get(request.url);
			// The url's list is dropped once its last request is removed, so the map keeps no
			// empty lists.
			if (list != null && list.remove(request) && list.isEmpty()) {
				requests.remove(request.url);
			}
		}
	}

	private static Object toContent(byte[] body, Class<?> type) throws Exception {
		// Example: an InputStream handler gets a stream over the buffered bytes. For JSONObject
		// the UTF-8 text is parsed, and a parse error becomes a failure in run. Any other type
		// gets the text.
		if (InputStream.class.isAssignableFrom(type)) {
			return new ByteArrayInputStream(body);
		}
		String text = new String(body, HTTP.UTF_8);
		if (type == JSONObject.class) {
			return new JSONObject(text);
		}
		return text;
	}

	private class Request implements Runnable {
		final String url;
		final String requestUrl;
		final List<NameValuePair> form;
		final TCHttpResponseHandler<?> handler;
		volatile boolean cancelled;
		volatile HttpUriRequest httpRequest;

		Request(String url, String requestUrl, List<NameValuePair> form, TCHttpResponseHandler<?> handler) {
			this.url = url;
			this.requestUrl = requestUrl;
			this.form = form;
			this.handler = handler;
		}

		void cancel() {
			cancelled = true;
			HttpUriRequest r = httpRequest;
			if (r != null) {
				r.abort();
			}
		}

		@Override
		public void run() {
			// A request cancelled while still queued never opens a connection.
			if (cancelled) {
				return;
			}
			HttpClient client = null;
			byte[] body = null;
			try {
				client = TCNetUtil.getHttpClient(isHttps || requestUrl.startsWith("https://"));
				HttpParams httpParams = client.getParams();
				// Example: appName A with version 12 gives a User-Agent of A/12 followed by the
				// client's default one.
				HttpProtocolParams.setUserAgent(httpParams, userAgent != null ? userAgent
						: appName + "/" + appVersionCode + " " + HttpProtocolParams.getUserAgent(httpParams));
				HttpClientParams.setRedirecting(httpParams, true);
				if (form == null) {
					httpRequest = new HttpGet(requestUrl);
				} else {
					HttpPost post = new HttpPost(requestUrl);
					post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
					httpRequest = post;
				}
				// Checked again because cancel may have run before httpRequest was set, when it
				// had nothing to abort.
				if (cancelled) {
					return;
				}
				HttpResponse response = client.execute(httpRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				// The whole body is read into memory before the status is checked, so error bodies
				// can reach onFailure.
				body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
				if (statusCode >= 300) {
					deliverFailure(new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()), body);
				} else {
					deliverSuccess(statusCode, toContent(body, handler.getContentClass()));
				}
			} catch (Exception e) {
				deliverFailure(e, body);
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}

		private void deliverSuccess(final int statusCode, final Object content) {
			deliver(new Runnable() {
				@Override
				public void run() {
					handler.sendSuccess(statusCode, content);
				}
			});
		}

		private void deliverFailure(final Throwable error, byte[] body) {
			// Turns the bytes into text on the worker thread. A null body, as when the request
			// failed before reading, gives null content.
			final String content = body == null ? null : new String(body);
			deliver(new Runnable() {
				@Override
				public void run() {
					handler.onFailure(error, content);
				}
			});
		}

		private void deliver(final Runnable callback) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// This runs before the cancelled check, so a cancelled request still leaves
					// the map. A cancel made after the post was queued still suppresses the
					// callback.
					finished(Request.this);
					if (!cancelled) {
						callback.run();
					}
				}
			});
		}
	}
}
