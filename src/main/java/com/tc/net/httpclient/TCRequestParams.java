/*
 * Builds request data from the map entries in insertion order. getParamsList expands the values
 * into name/value pairs, getFormParamsString joins them with the separator fields, and
 * getUrlWithQueryString appends that string to a URL. The separators are public mutable fields, so
 * changing them on an instance changes every string built from it.
 */
package com.tc.net.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters by name, in the order they were put. Values are Strings, numbers or an
 * ArrayList of Strings (sent as the same name once per entry); null values are left out.
 * A subclass may change the separators, e.g. to "/" for path-style URLs.
 */
public class TCRequestParams extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = -3262317418815470398L;

	public String PARAMETER_SEPARATOR = "&";
	public String NAME_VALUE_SEPARATOR = "=";
	public String QUERY_SEPERATOR = "?";

	/**
	 * The url with the url-encoded parameters appended after QUERY_SEPERATOR (not repeated when
	 * the url already ends with it). Every request of TCHttpClient gets its URL here.
	 */
	public String getUrlWithQueryString(String url) {
		String paramsString = getFormParamsString(true);
		// With no non-null values the url comes back unchanged, without a trailing separator.
		if (paramsString.length() == 0) {
			return url;
		}
		// Example: with x=1, both a/b? and a/b give a/b?x=1.
		return url.endsWith(QUERY_SEPERATOR) ? url + paramsString : url + QUERY_SEPERATOR + paramsString;
	}

	/**
	 * name NAME_VALUE_SEPARATOR value, joined with PARAMETER_SEPARATOR.
	 */
	public String getFormParamsString(boolean urlEncode) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : getParamsList()) {
			if (sb.length() > 0) {
				sb.append(PARAMETER_SEPARATOR);
			}
			sb.append(urlEncode ? encode(pair.getName()) : pair.getName());
			sb.append(NAME_VALUE_SEPARATOR);
			sb.append(urlEncode ? encode(pair.getValue()) : pair.getValue());
		}
		return sb.toString();
	}

	List<NameValuePair> getParamsList() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : entrySet()) {
			Object value = entry.getValue();
			// Any List is expanded, not only ArrayList. Each item goes through String.valueOf, so
			// a null item becomes the text null.
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(item)));
				}
			} else if (value != null) {
				pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(value)));
			}
		}
		return pairs;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this fallback to the raw text is not reached
			// in practice.
			return s;
		}
	}
}
