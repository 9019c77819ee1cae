/*
 * Exercises TCDownloadData against an HTTP server on a loopback port. A plain GET gets only the
 * first half of a zip, then the handler blocks on a latch, while a Range request gets the tail of
 * the zip. Each test builds a TCDownloadData with one anonymous TCDownloadTask pointing at that
 * server, plus a done listener that records the download result and the unzip result in a two-slot
 * boolean array. awaitHalf waits for the stall point, and awaitIdle also drains the Robolectric
 * main looper so callbacks posted there run. The requests list records every path and Range header
 * for the assertions.
 */
package com.tc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tc.TCStatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads from a local server that stalls a plain GET halfway and answers Range requests. */
@RunWith(RobolectricTestRunner.class)
public class TCDownloadTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Built in setUp for each test; half is its length divided by two, rounded down, and marks
	 * where a plain GET stalls.
	 */
	private byte[] zip;
	private int half;
	/**
	 * Synchronized because the server's cached thread pool calls the handler on its own threads
	 * while the test thread reads the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds a plain GET after its first half; a test counts it down after stop(), or tearDown
	 * does, so no handler stays blocked past the test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final TCDownloadService service = new TCDownloadService();

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("content.xml"));
		zos.write("<guide/>".getBytes("UTF-8"));
		byte[] tile = new byte[40000];
		// A fixed seed gives the same tile bytes on every run, and random bytes barely compress,
		// so the archive is large enough to split in two.
		new Random(1).nextBytes(tile);
		zos.putNextEntry(new ZipEntry("tiles/1.png"));
		zos.write(tile);
		zos.close();
		zip = bos.toByteArray();
		// For an archive of, say, 40001 bytes, half is 20000 and the second write of a plain GET
		// sends the remaining 20001.
		half = zip.length / 2;
		// Port 0 lets the system choose a free port; onDownload reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				requests.add(ex.getRequestURI().getPath() + " " + range);
				OutputStream os = ex.getResponseBody();
				try {
					// Any path outside /pkg gets a 404 with no body (length -1), which the queued
					// test relies on as a failing download.
					if (!ex.getRequestURI().getPath().startsWith("/pkg")) {
						ex.sendResponseHeaders(404, -1);
					} else if (range == null) {
						ex.sendResponseHeaders(200, zip.length);
						os.write(zip, 0, half);
						os.flush();
						// Waits here until released or 10 seconds pass; once the client has
						// stopped, the following write fails and the failure is swallowed below.
						release.await(10, TimeUnit.SECONDS);
						os.write(zip, half, zip.length - half);
					} else {
						// Expects the form bytes=N-: skipping the 6 characters of bytes= and
						// dropping the trailing dash, bytes=20000- gives 20000, and the reply
						// sends byte 20000 to the end with status 206.
						int from = Integer.parseInt(range.substring(6, range.length() - 1));
						ex.getResponseHeaders().set("Content-Range",
								"bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
						ex.sendResponseHeaders(206, zip.length - from);
						os.write(zip, from, zip.length - from);
					}
				} catch (Exception e) {
					// the client went away after a stop
				}
				// Reached on every path, including after a swallowed write failure.
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	/**
	 * status[0] receives the download result and status[1] the unzip result; the done listener
	 * starts the unzip whatever the download result was.
	 */
	private TCDownloadData newData(final String root, final String path, final boolean[] status) {
		final TCDownloadData data = new TCDownloadData(root, service);
		ArrayList<TCDownloadTask> tasks = new ArrayList<TCDownloadTask>();
		// The test expects these arguments to yield the cache file Cache/db_0_5.tmp while
		// downloading, and a first size of 1000.
		tasks.add(new TCDownloadTask(root + "Cache/", "db_", root, 5, 1000L) {
			@Override
			protected int onUpdateLatestTimeStamp() {
				return 0;
			}

			@Override
			protected String onDownload() {
				// getCurrent() is 0 here, so the URL ends in /current/0, as the recorded requests
				// show.
				return "http://127.0.0.1:" + server.getAddress().getPort() + path + "/current/" + getCurrent();
			}
		});
		data.init(tasks, new TCDownloadTask.OnTCDownloadDoneListener() {
			@Override
			public void onTCDownloadDone(boolean ok) {
				status[0] = ok;
				data.doUnzip(new TCStatusListener() {
					@Override
					public void onTCStatus(boolean ok, Object from) {
						status[1] = ok;
					}
				});
			}
		});
		return data;
	}

	private void awaitIdle(TCDownloadData data) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds; idling the main looper each round lets
		// callbacks posted to it, such as the done listener, run.
		for (int i = 0; i < 1000 && (data.isDownloading() || data.isUnzipping()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(data.isDownloading() || data.isUnzipping());
	}

	private void awaitHalf(TCDownloadData data) throws InterruptedException {
		// Polls the downloaded size only; the stall in the handler holds it at exactly half until
		// released.
		for (int i = 0; i < 1000 && data.getDownloadedSize() < half; i++) {
			Thread.sleep(10);
		}
		assertEquals(half, data.getDownloadedSize());
	}

	@Test
	public void stopResumeUnzipThenUpToDate() throws Exception {
		String root = folder.getRoot() + "/7/";
		boolean[] status = new boolean[2];
		TCDownloadData data = newData(root, "/pkg", status);
		assertEquals(1000L, data.getFirstSize());
		data.start();
		awaitHalf(data);
		assertEquals(zip.length, data.getTotalSize());
		// Stopping before releasing the handler means the second half never reaches the client.
		data.stop();
		release.countDown();
		awaitIdle(data);
		// The partial file keeps exactly the bytes received, and the next start resumes from
		// there.
		assertEquals(half, new File(root + "Cache/db_0_5.tmp").length());
		assertFalse(status[0] || data.isDownloaded());

		data.start();
		awaitIdle(data);
		// Index 1 is the second request: the resume asks only for the bytes from half onward.
		assertEquals("/pkg/current/0 bytes=" + half + "-", requests.get(1));
		assertTrue(status[0] && status[1]);
		assertEquals("<guide/>", new String(Files.readAllBytes(new File(root + "content.xml").toPath()), "UTF-8"));
		assertEquals(40000, new File(root + "tiles/1.png").length());
		assertTrue(data.isDownloaded());
		assertFalse(data.hasUpdate());
		assertFalse(new File(root + "Cache/db_0_5.zip").exists());

		// The installed version is current: no new request.
		data.start();
		awaitIdle(data);
		// Still two requests: the third start found the installed version current and did not ask
		// the server.
		assertEquals(2, requests.size());
	}

	@Test
	public void queuedDownloadFails() throws Exception {
		boolean[] status1 = new boolean[2], status2 = new boolean[2];
		TCDownloadData first = newData(folder.getRoot() + "/1/", "/pkg", status1);
		TCDownloadData second = newData(folder.getRoot() + "/2/", "/missing", status2);
		first.start();
		second.start();
		awaitHalf(first);
		// Only one download runs at a time: the second waits while the first is active.
		assertTrue(first.isDownloading() && second.isWaiting() && !second.isDownloading());
		first.stop();
		release.countDown();
		awaitIdle(first);
		// Stopping the first hands the turn to the waiting second download.
		assertTrue(second.isDownloading());
		awaitIdle(second);
		// The queued download sends a plain GET, with no Range header, to a path the server
		// answers with 404.
		assertEquals("/missing/current/0 null", requests.get(1));
		assertFalse(second.isDownloaded() || second.isWaiting() || status2[0]);
		assertFalse(new File(folder.getRoot() + "/2/content.xml").exists());
	}
}
