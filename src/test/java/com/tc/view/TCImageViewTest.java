/*
 * Tests TCImageView in native graphics mode. One test serves a 5x3 red PNG from a local HttpServer
 * that counts requests: the first view loads the picture over the network, and a second view with
 * the same URL must show it at once and send no second request. The other test draws a scaled-up
 * picture with a corner radius and checks pixels inside and outside the resulting circle.
 */
package com.tc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Pictures shown from a URL (a 5x3 red PNG from a local server, fetched once, then cached) and in rounded corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TCImageViewTest {

	private HttpServer server;

	@After
	public void stopServer() {
		// Null when a test never created a server, as in the rounded-picture test.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void missIsFetchedAndCachedThenHitNeedsNoRequest() throws Exception {
		Bitmap red = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				requests.incrementAndGet();
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";

		TCImageView first = new TCImageView(RuntimeEnvironment.getApplication());
		first.setImageURL(url);
		// Polls for up to 250 × 20 ms, about 5 s, idling the main looper each time so a result
		// posted there gets applied.
		for (int i = 0; i < 250 && first.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertShowsRedPicture(first);
		assertEquals(1, requests.get());

		TCImageView second = new TCImageView(RuntimeEnvironment.getApplication());
		second.setImageURL(url);
		// Asserted before any idling or sleeping, so the second view must get the picture
		// synchronously from the cache.
		assertShowsRedPicture(second);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep and idle give any late fetch time to reach the server, and the count must
		// still be 1.
		assertEquals(1, requests.get());
	}

	@Test
	public void roundedPictureScaledUpIsDrawnWhole() {
		// centre-cropped from 10x10 to 40x40, in a circle
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		TCImageView view = new TCImageView(RuntimeEnvironment.getApplication());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageBitmap(red);
		// A radius of 20 on a 40x40 view makes a circle. The centre (20,20) stays red, while
		// (1,1), about 26.9 from the centre, lies outside and is transparent.
		view.setCornerRadius(20);
		view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		view.layout(0, 0, 40, 40);
		Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(20, 20));
		assertEquals(0, Color.alpha(shot.getPixel(1, 1)));
	}

	private static void assertShowsRedPicture(TCImageView view) {
		assertNotNull(view.getDrawable());
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertTrue(shown.getWidth() == 5 && shown.getHeight() == 3);
		assertEquals(Color.RED, shown.getPixel(2, 1));
	}
}
