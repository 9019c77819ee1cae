/*
 * Wraps URLEncoder with the UTF-8 charset from Constants, so an encoded string gets a second
 * layer: "a=1&b=2" becomes "a%3D1%26b%3D2".
 */
package com.melbevio.tt.activity.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes an already form-encoded parameter string once more, for servers that take the whole
 * string as one value.
 */
public class ParamEncoder {

	public static String encode(String params) {
		try {
			return URLEncoder.encode(params, Constants.PARAM_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so returning the input unchanged is not
			// expected to happen.
			return params;
		}
	}
}
