/*
 * Drives TCHttpClient against an HTTP server on a loopback port whose reply depends on the path
 * prefix. /json echoes the raw path in a JSON object, /fail answers 500 with a short body, /slow
 * waits before answering, and anything else returns a fixed text. Handlers store what they receive
 * in the two-slot result array, and await polls that array while idling the Robolectric main
 * looper, because the client delivers its callbacks there.
 */
package com.tc.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tc.db.api.DBCommentRequestparams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCHttpClientTest {

	private HttpServer server;
	private String base;
	private final TCHttpClient client = new TCHttpClient("TT", 1, false);
	/**
	 * Slot 0 holds a success's content and slot 1 a failure's; await stops as soon as either is
	 * set.
	 */
	private final Object[] result = new Object[2];
	private final CountDownLatch slowReached = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getRawPath();
					if (path.startsWith("/slow")) {
						// Counting down before the 300 ms sleep lets the cancel test act while the
						// request is still in flight.
						slowReached.countDown();
						Thread.sleep(300);
					}
					byte[] body = (path.startsWith("/json") ? new JSONObject().put("path", path).toString()
							: path.startsWith("/fail") ? "boom" : "stream-body").getBytes("UTF-8");
					// Only /fail gets 500; the body length is sent up front so the client reads a
					// complete body.
					ex.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					// A failure before the reply is written closes the exchange, so the client is
					// not left waiting.
					ex.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void await(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Checks every 20 ms until the deadline or a result; without idling the main looper no
		// callback would run.
		while (System.currentTimeMillis() < end && result[0] == null && result[1] == null) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A handler keeping what it is given: the content in result[0]; a failure's content, else its error, in result[1]. */
	private <T> TCHttpResponseHandler<T> keeping() {
		return new TCHttpResponseHandler<T>() {
			@Override
			public void onSuccess(T content) {
				result[0] = content;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				result[1] = content != null ? content : error;
			}
		};
	}

	@Test
	public void jsonBodyArrivesOnMainThreadWithSignedPathUrl() throws Exception {
		DBCommentRequestparams params = new DBCommentRequestparams(0);
		params.put("appname", "TT");
		params.put("point_id", 5);
		client.get(base + "/json/", params, new TCHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject content) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				result[0] = content;
			}
		});
		await(5000);
		String path = ((JSONObject) result[0]).getString("path");
		// The parameters become path segments in the order they were put, followed by t with a
		// number and m with a 32-digit lowercase hex digest.
		Matcher m = Pattern.compile("/json/appname/TT/point_id/5/t/(\\d+)/m/([0-9a-f]{32})").matcher(path);
		assertTrue(path, m.matches());
		// The digest is recomputed from t, the sign prefix, the joined parameter segments and the
		// sign suffix, so any change in that order or content fails here.
		assertEquals(DBCommentRequestparams.toMd5(m.group(1) + "YOUR_SIGN_PREFIX" + "appname/TT/point_id/5" + "YOUR_SIGN_SUFFIX"), m.group(2));
	}

	@Test
	public void streamBodyArrivesAsInputStream() throws Exception {
		client.get(base + "/stream", new TCHttpResponseHandler<InputStream>() {
			@Override
			public void onSuccess(InputStream content) {
				result[0] = new Scanner(content, "UTF-8").useDelimiter("\\A").next();
			}
		});
		await(5000);
		assertEquals("stream-body", result[0]);
	}

	@Test
	public void serverErrorCallsOnFailure() throws Exception {
		client.post(base + "/fail", new TCRequestParams(), this.<JSONObject> keeping());
		await(5000);
		assertNull(result[0]);
		// onFailure received the body, so keeping() stored the content rather than the error.
		assertEquals("boom", result[1]);
	}

	@Test
	public void cancelledRequestDeliversNothing() throws Exception {
		String url = base + "/slow";
		client.get(url, this.<String> keeping());
		assertTrue(slowReached.await(5, TimeUnit.SECONDS));
		client.cancalRequestByUrl(url);
		// Waits 800 ms, longer than the server's 300 ms delay, so any reply delivered after the
		// cancel would show up.
		await(800);
		assertNull(result[0]);
		assertNull(result[1]);
	}
}
