/*
 * Runs one HTTP request for a NetTask and records the outcome on the base class. execute builds a
 * fresh Apache client with the task's timeout and optional proxy. It then sends the parameters as
 * a GET query string or as a POST form body, and stores the reply's headers, body stream and a
 * status code. Status goes to -2 while running, 200 on any 2xx reply, -3 on other replies or
 * thrown errors, and -4 when there is no network. cleanup shuts down the client's connections only
 * when the task may run, that is, not at -2 or 200.
 */
package com.melbevio.tt.activity.net.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.melbevio.tt.activity.net.util.Constants;

public class HttpTask extends NetTask {

	private HttpClient client;

	public HttpTask(Context context, RequestParams params) {
		super(context, params);
	}

	public void attachEntity(HttpPost method, HttpEntity entity) {
		method.setEntity(entity);
	}

	@Override
	public boolean execute() {
		
		// canRun is false at -2 or 200, so a task already running or finished returns false and
		// its status is left unchanged.
		if (!canRun()) {
			return false;
		}
		
		if (!hasNetwork()) {
			setStatus(-4);
			return false;
		}

		// The error from an earlier run is cleared before status turns -2, so a listener told of
		// -2 sees no stale error.
		setError(null);
		setStatus(-2);
		
		HttpEntity entity;
		HttpResponse response;
		HttpUriRequest req = null;

		// A new client is made on each run and kept in the field so cleanup can shut down its
		// connection manager.
		client = new DefaultHttpClient();
		float timeout = getTimeout();

		if (timeout > 0) {
			// The timeout is in seconds: the default 30f becomes 30000 ms for both read and
			// connect. Zero or a negative value leaves the client's own defaults in place.
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) (timeout * 1000));
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) (timeout * 1000));
		}

		ProxyInfo proxy = getProxy();
		if (proxy != null) {
			HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(), Constants.PROXY_SCHEME);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}

		RequestParams params = getParams();

		// method 0 is GET, anything else is sent as POST
		if (params.getMethod() == 0) {
			// toString puts the encoded parameters after '?', so GET carries them in the URL,
			// while POST uses the bare URL and a body.
			req = new HttpGet(params.toString());
		} else {
			req = new HttpPost(params.getUrl());
			try {
				String encodedParams = params.encodeParams();
				attachEntity((HttpPost) req, new StringEntity(encodedParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		Map headers = params.getHeaders();
		for (Object element : headers.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
			// Every header from the parameters is added, with its key and value turned into
			// strings.
			req.addHeader(entry.getKey().toString(), entry.getValue().toString());
		}

		try {
			response = client.execute(req);
			int statusCode = response.getStatusLine().getStatusCode();

			Map<String, String> rheaders = new HashMap<String, String>();
			for (Header header : response.getAllHeaders()) {

				rheaders.put(header.getName(), header.getValue());
			}

			setHeaders(rheaders);

			entity = response.getEntity();
			// The body stream is stored even for a non-2xx reply, so callers can still read an
			// error body.
			setContent(entity.getContent());
			// Any code whose decimal text starts with 2, such as 204, is reported as 200. A 301 or
			// 404 ends at -3.
			if (("" + statusCode).startsWith("2")) {
			    setStatus(200);
			    return true;
			}
			setStatus(-3);
		
		} catch (OutOfMemoryError outEx) {
			
			// An OutOfMemoryError leaves error null, so callers see -3 with no exception.
			setError(null);
			setStatus(-3);
		
		} catch (Exception ex) {
			
			setError(ex);
			setStatus(-3);
			
		}

		return false;
	}

	@Override
	public void cleanup() {
		
		// Nothing is done while the task is at -2 or 200.
		if (!canRun()) {
			
			if (client != null) {
				client.getConnectionManager().shutdown();
			}

			setHeaders(null);
			setContent(null);
			setError(null);
			setStatus(-3);
		}
	}
}
