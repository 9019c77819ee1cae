/*
 * start() makes the keys, loads a Store from the data folder and binds ports 80 and 443 on the
 * loopback address from a daemon thread. It then sends one HTTPS request to itself. Every request
 * on either port goes to one dispatcher, which asks the handlers in order and answers not-found
 * when none of them answers. The received calls, the clock offset and the offline and slow
 * switches live in the shared map. Handlers read them on each request, and reset() clears them
 * along with the Store.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for every server the app calls: its own service hosts, the ticket and time hosts,
 * Sina Weibo's REST API and Baidu's static map (see stubs/hosts for the names). It listens on
 * 127.0.0.1:80 and :443 (TLS, self-signed certificate for all the names, made by keytool) and
 * answers from the files under stubs/server/data and from what it is sent during the run.
 *
 * Tests and the start command call start(); what the server received is read with received().
 * The state lives in a JDK map in the system properties, so the classes of every class loader
 * (Robolectric gives each sandbox its own) see the one running server.
 */
public final class StandInServer {

	static final String PASS = "standin";
	private static final String SHARED = "standin.server";

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443; trust store "
				+ System.getProperty("javax.net.ssl.trustStore") + " (password " + PASS + ")");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per JVM; later calls return at once. Makes the TLS keys first, so
	 * call it before the first HTTPS request of the JVM.
	 */
	public static void start() {
		Map<String, Object> shared = shared();
		synchronized (shared) {
			if (shared.containsKey("running")) {
				return;
			}
			try {
				final File base = new File(System.getProperty("standin.basedir", System.getProperty("user.dir")));
				File hosts = new File(System.getProperty("jdk.net.hosts.file", new File(base, "stubs/hosts").getPath()));
				File trust = trustStore(base);
				final File keys = makeKeys(trust, hosts);
				final File data = new File(System.getProperty("standin.data", new File(base, "stubs/server/data").getPath()));
				Store.current = new Store(data);
				shared.put("reset", new Runnable() {
					@Override
					public void run() {
						Store.current = new Store(data);
					}
				});
				// Started from a daemon thread, so the server's threads are daemons too and do
				// not keep a test JVM alive.
				final Exception[] failure = new Exception[1];
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							listen(keys);
						} catch (Exception e) {
							failure[0] = e;
						}
					}
				}, "stand-in server start");
				t.setDaemon(true);
				t.start();
				t.join();
				if (failure[0] != null) {
					System.err.println("stand-in server: cannot listen (" + failure[0]
							+ "); another stand-in server may hold the ports, its answers are used");
				}
				shared.put("running", Boolean.TRUE);
				warmUp();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
		}
	}

	/**
	 * One HTTPS request to the server, so the JDK's TLS classes and default context are set up
	 * now, from the trust store, before Robolectric adds its security providers (with those first,
	 * the JDK's TLS session class fails to initialise).
	 */
	private static void warmUp() {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://localhost/").openConnection();
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			System.err.println("stand-in server: HTTPS check failed: " + e);
		}
	}

	/** What the server received of one kind so far this run, oldest first (copies). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> received(String kind) {
		Map<String, List<Map<String, String>>> records = records();
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		synchronized (records) {
			List<Map<String, String>> list = records.get(kind);
			if (list != null) {
				for (Map<String, String> m : list) {
					copy.add(new LinkedHashMap<String, String>(m));
				}
			}
		}
		return copy;
	}

	/** Forgets what was received and goes back to the shipped data. */
	public static void reset() {
		Map<String, List<Map<String, String>>> records = records();
		synchronized (records) {
			records.clear();
		}
		shared().remove("clock");
		shared().remove("offline");
		shared().remove("slow");
		Object r = shared().get("reset");
		if (r instanceof Runnable) {
			((Runnable) r).run();
		}
	}

	/** Sets the server's clock offsetSeconds ahead of this machine's (behind when negative); reset() sets it back. */
	public static void setClock(long offsetSeconds) {
		shared().put("clock", Long.valueOf(offsetSeconds));
	}

	/**
	 * While offline every call is dropped unanswered, as when the network is down (each is received
	 * as "unanswered", with its "path"); reset() ends it.
	 */
	public static void setOffline(boolean offline) {
		shared().put("offline", Boolean.valueOf(offline));
	}

	/** Sends answers 4 KB every millis ms, as on a slow network (0: at once); reset() ends it. */
	public static void setSlow(long millis) {
		shared().put("slow", Long.valueOf(millis));
	}

	static long slow() {
		Object o = shared().get("slow");
		return o instanceof Long ? ((Long) o).longValue() : 0L;
	}

	static void pause() {
		try {
			Thread.sleep(slow());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The server clock's offset from this machine's, in seconds. */
	static long clock() {
		Object o = shared().get("clock");
		return o instanceof Long ? ((Long) o).longValue() : 0L;
	}

	static void record(String kind, Map<String, String> what) {
		Map<String, List<Map<String, String>>> records = records();
		synchronized (records) {
			List<Map<String, String>> list = records.get(kind);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				records.put(kind, list);
			}
			list.add(what);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, String>>> records() {
		Map<String, Object> shared = shared();
		synchronized (shared) {
			Object r = shared.get("records");
			if (r == null) {
				r = new LinkedHashMap<String, List<Map<String, String>>>();
				shared.put("records", r);
			}
			return (Map<String, List<Map<String, String>>>) r;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> shared() {
		synchronized (System.getProperties()) {
			Object o = System.getProperties().get(SHARED);
			if (o == null) {
				o = new LinkedHashMap<String, Object>();
				System.getProperties().put(SHARED, o);
			}
			return (Map<String, Object>) o;
		}
	}

	/** The handlers in the order they are asked; the first that answers wins. */
	private static List<Handler> handlers() {
		List<Handler> list = new ArrayList<Handler>();
		list.add(new ServiceApi());
		list.add(new SinaApi());
		list.add(new PromoWallApi());
		list.add(new PromoAdApi());
		list.add(new StaticFiles());
		return list;
	}

	private static void listen(File keys) throws Exception {
		final List<Handler> handlers = handlers();
		HttpHandler dispatch = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Call call = new Call(exchange);
					// Offline calls end with the exchange closed before any status line is sent.
					// The client therefore sees a connection that closes with no answer, not the
					// failed connect or lookup that a real network outage gives.
					if (Boolean.TRUE.equals(shared().get("offline"))) {
						Map<String, String> rec = call.flat();
						rec.put("path", call.host + "/" + call.rest(0));
						record("unanswered", rec);
						return;
					}
					if (Boolean.getBoolean("standin.log")) {
						System.err.println("stand-in server: " + call.method + " " + call.host + "/" + call.rest(0) + " " + call.flat());
					}
					for (Handler h : handlers) {
						if (h.handle(call) || call.answered()) {
							break;
						}
					}
					if (!call.answered()) {
						call.notFound();
					}
				} catch (Exception e) {
					e.printStackTrace();
					byte[] msg = ("stand-in server error: " + e + "\n").getBytes(StandardCharsets.UTF_8);
					try {
						exchange.sendResponseHeaders(500, msg.length);
						exchange.getResponseBody().write(msg);
					} catch (IOException ignored) {
						// the headers went out already
					}
				} finally {
					exchange.close();
				}
			}
		};
		ThreadFactory daemons = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}
		};
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		http.createContext("/", dispatch);
		http.setExecutor(Executors.newCachedThreadPool(daemons));

		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keys);
		try {
			ks.load(in, PASS.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		// Unlike the real hosts, each of which presents its own CA-issued certificate, every name
		// gets this one self-signed key. Clients accept it only because trustStore() points the
		// JVM's trust store at the file made beside it.
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", dispatch);
		https.setExecutor(Executors.newCachedThreadPool(daemons));
		http.start();
		https.start();
	}

	/** The JVM's trust store file; when none is set, target/standin/tls/truststore.jks is used. */
	private static File trustStore(File base) {
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path == null) {
			path = new File(base, "target/standin/tls/truststore.jks").getPath();
			System.setProperty("javax.net.ssl.trustStore", path);
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		}
		return new File(path);
	}

	/**
	 * Makes the server key (one self-signed certificate naming every host of the hosts file) and
	 * the trust store beside it with keytool, when missing or older than the hosts file. Built in
	 * a scratch folder that is then renamed, so parallel JVMs do not see half-made files.
	 */
	private static File makeKeys(File trust, File hosts) throws Exception {
		File dir = trust.getAbsoluteFile().getParentFile();
		File keys = new File(dir, "server.jks");
		if (trust.exists() && keys.exists() && keys.lastModified() >= hosts.lastModified()) {
			return keys;
		}
		StringBuilder san = new StringBuilder("SAN=dns:localhost");
		for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.trim().split("\\s+");
			for (int i = 1; i < words.length && !line.trim().startsWith("#"); i++) {
				if (!words[i].equals("localhost")) {
					san.append(",dns:").append(words[i]);
				}
			}
		}
		File tmp = new File(dir.getParentFile(), dir.getName() + "-" + System.nanoTime());
		tmp.mkdirs();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		File tmpKeys = new File(tmp, keys.getName());
		File cer = new File(tmp, "server.cer");
		keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in server", "-ext", san.toString(), "-keystore", tmpKeys.getPath(), "-storetype", "JKS",
				"-storepass", PASS, "-keypass", PASS);
		keytool(keytool, "-exportcert", "-alias", "standin", "-keystore", tmpKeys.getPath(), "-storepass", PASS, "-file", cer.getPath());
		keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(), "-keystore",
				new File(tmp, trust.getName()).getPath(), "-storetype", "JKS", "-storepass", PASS);
		if (dir.exists()) {
			File old = new File(dir.getParentFile(), dir.getName() + "-old-" + System.nanoTime());
			if (dir.renameTo(old)) {
				for (File f : old.listFiles()) {
					f.delete();
				}
				old.delete();
			}
		}
		try {
			Files.move(tmp.toPath(), dir.toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// another JVM made them at the same moment: use those
		}
		return keys;
	}

	private static void keytool(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		InputStream in = p.getInputStream();
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out.toString("UTF-8"));
		}
	}
}
