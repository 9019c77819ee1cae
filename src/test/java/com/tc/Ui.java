/*
 * Both helpers go through until, which wraps any exception, including one thrown by done, in a
 * RuntimeException so callers need no throws clause.
 */
package com.tc;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.os.Looper;

/**
 * Test help: lets the main thread and the app's background work (its HTTP client, AsyncTasks,
 * the stand-in server) run together in real time.
 */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper for about millis of real time. */
	public static void run(long millis) {
		until(millis, null);
	}

	/** Runs the main looper until done says true (then true) or millis pass (then false). */
	public static boolean until(long millis, Callable<Boolean> done) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				// Each round advances 100 ms of looper time, tests done before the deadline and
				// sleeps 20 ms, so done is checked at least once even when millis is 0.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (done != null && done.call()) {
					return true;
				}
				if (System.currentTimeMillis() >= end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
