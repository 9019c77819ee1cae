/*
 * Both hooks call start(), and the second call returns at once.
 */
package standin.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server before the first test of a test JVM (surefire's "listener"
 * property), so its TLS keys exist before the app's first HTTPS request and every test and the
 * start command find it running.
 */
public class StartListener extends RunListener {

	public StartListener() {
		StandInServer.start();
	}

	@Override
	public void testRunStarted(Description description) {
		StandInServer.start();
	}
}
