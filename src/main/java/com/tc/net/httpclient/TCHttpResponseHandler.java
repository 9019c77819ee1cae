/*
 * Subclasses override only the callbacks they need. TCHttpClient reads getContentClass to decide
 * how to convert the body, then calls sendSuccess or onFailure on the main thread.
 */
package com.tc.net.httpclient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callbacks of a TCHttpClient request, called on the main thread. The body arrives as the T of the
 * subclass declaration: JSONObject, InputStream, or else String. All callbacks are empty by default.
 */
public class TCHttpResponseHandler<T> {

	public void onSuccess(T content) {
	}

	public void onSuccess(int statusCode, T content) {
		onSuccess(content);
	}

	/**
	 * A network error, an error status (content is then the body) or a body that is not a T.
	 */
	public void onFailure(Throwable error, String content) {
	}

	/**
	 * The class given for T where this class is extended, String.class when it cannot be read.
	 */
	Class<?> getContentClass() {
		Class<?> c = getClass();
		// Walks up to the direct subclass of this class, so a handler that extends another handler
		// still finds the type argument. A raw or unparameterised subclass falls through to
		// String.
		while (c != null && c.getSuperclass() != TCHttpResponseHandler.class) {
			c = c.getSuperclass();
		}
		if (c != null && c.getGenericSuperclass() instanceof ParameterizedType) {
			Type type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
			// A type argument that is not a plain class, such as List<String> or a type variable,
			// falls back to String.
			if (type instanceof Class) {
				return (Class<?>) type;
			}
		}
		return String.class;
	}

	@SuppressWarnings("unchecked")
	void sendSuccess(int statusCode, Object content) {
		onSuccess(statusCode, (T) content);
	}
}
