/*
 * Holds the URL, method and ordered parameter and header maps for one request. It turns the
 * parameters into the URL-encoded string that HttpTask uses for both the GET query and the POST
 * body. Method starts at 0, which is sent as GET.
 */
package com.melbevio.tt.activity.net.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.melbevio.tt.activity.net.util.Constants;
import com.melbevio.tt.activity.net.util.ParamEncoder;

public class RequestParams {

	private String url;
	private int method;
	private Map params;
	private Map headers;
	private boolean encoded;

	public RequestParams(final String url) {
		this.url = url;
		this.method = 0;
		// LinkedHashMap keeps insertion order, so parameters are encoded in the order they were
		// added.
		this.params = new LinkedHashMap();
	}

	/**
	 * The map is created lazily, and callers get the live map, so their changes reach the request.
	 */
	public synchronized Map getHeaders() {
		if (headers == null) {
			headers = new LinkedHashMap();
			return headers;
		} else {
			return headers;
		}
	}

	public synchronized void setHeader(String name, Object value) {
		if (headers == null) {
			headers = new LinkedHashMap();
			headers.put(name, value);
		} else {
			headers.put(name, value);
		}
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null values are skipped: a=1, b=null, c=2 gives "a=1&c=2", and an empty map gives "". When
	 * encoded is set, the formatted string passes through ParamEncoder once more.
	 */
	public String encodeParams() {
		String str;
		if (params.isEmpty()) {
			str = "";
		} else {
			List qparams = new ArrayList();
			Iterator it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = params.get(key);
				if (value != null) {
					qparams.add(new BasicNameValuePair(key, value.toString()));
				}
			}
			str = URLEncodedUtils.format(qparams, Constants.PARAM_CHARSET);

			if (encoded) {
				str = ParamEncoder.encode(str);
			}
		}

		return str;
	}

	@Override
	public String toString() {
		String params = encodeParams();
		// No '?' is added when there are no parameters.
		if (params.equals("")) {
			return url;
		} else {
			return url + "?" + params;
		}
	}
}
