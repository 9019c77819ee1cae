package standin.server;

import com.sun.net.httpserver.Headers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the promotion component's ad service (host ad.promo.example, path /ad/):
 * the configuration file, the update check naming the newest ad of a channel, app details with
 * a batch of related apps, and the files (icons, screenshots, ad pages, APKs) with Range. All of
 * it comes from data/promo/ad: ads.tsv, apps.tsv and the files beside them. Update checks and
 * APK requests are recorded as "promo-updates" and "promo-downloads".
 */
final class PromoAdApi implements Handler {

	static final String HOST = "ad.promo.example";
	private static final String BASE = "http://" + HOST + "/ad/";
	/** Related apps per detail answer; the "batch" parameter pages through them. */
	private static final int BATCH = 2;

	@Override
	public boolean handle(Call c) throws Exception {
		if (!HOST.equals(c.host) || c.parts.isEmpty() || !c.parts.get(0).equals("ad")) {
			return false;
		}
		File dir = new File(Store.current.dir, "promo/ad");
		String path = c.rest(1);
		if (path.equals("update")) {
			update(c, Store.table(dir, "ads"));
		} else if (path.equals("detail")) {
			detail(c, dir, Store.table(dir, "apps"));
		} else {
			File f = new File(dir, path);
			if (path.contains("..") || path.endsWith(".tsv") || !f.isFile()) {
				return false;
			}
			if (path.startsWith("apk/")) {
				Map<String, String> what = new LinkedHashMap<String, String>();
				what.put("path", path);
				what.put("range", String.valueOf(c.exchange.getRequestHeaders().getFirst("Range")));
				StandInServer.record("promo-downloads", what);
			}
			file(c, f);
		}
		return true;
	}

	/** The newest ad for the channel ("*" is every channel) when it is newer than "version". */
	private void update(Call c, List<Map<String, String>> ads) throws IOException {
		StandInServer.record("promo-updates", c.flat());
		Map<String, String> ad = null;
		for (Map<String, String> row : ads) {
			boolean channel = row.get("channel").equals("*") || row.get("channel").equals(c.param("channel", ""));
			if (channel && (ad == null || num(row, "versionCode") > num(ad, "versionCode"))) {
				ad = row;
			}
		}
		if (ad == null || num(ad, "versionCode") <= c.intParam("version", 0)) {
			c.json(Json.obj("status", 1));
		} else {
			c.json(Json.obj("status", 0, "versionCode", num(ad, "versionCode"), "seconds", num(ad, "seconds"), "id",
					ad.get("app")));
		}
	}

	private void detail(Call c, File dir, List<Map<String, String>> apps) throws IOException {
		Map<String, String> app = find(apps, c.param("id", ""));
		if (app == null) {
			c.json(404, Json.obj("status", 1));
			return;
		}
		Map<String, Object> json = describe(app, dir);
		List<Object> shots = new ArrayList<Object>();
		File[] files = new File(dir, "shot/" + app.get("id")).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				shots.add(BASE + "shot/" + app.get("id") + "/" + f.getName());
			}
		}
		json.put("screenshots", shots);
		List<Object> related = new ArrayList<Object>();
		String[] ids = app.get("related").split(",");
		int first = c.intParam("batch", 0) * BATCH;
		for (int i = 0; i < Math.min(BATCH, ids.length); i++) {
			Map<String, String> r = find(apps, ids[(first + i) % ids.length].trim());
			if (r != null) {
				related.add(describe(r, dir));
			}
		}
		json.put("related", related);
		c.json(json);
	}

	private static Map<String, Object> describe(Map<String, String> app, File dir) {
		String id = app.get("id");
		long size = new File(dir, "apk/" + id + ".apk").length();
		return Json.obj("id", id, "name", app.get("name"), "author", app.get("author"), "date", app.get("date"),
				"versionCode", num(app, "versionCode"), "size", (size + 1023) / 1024, "description",
				app.get("description"), "icon", BASE + "icon/" + id + ".png", "apk", BASE + "apk/" + id + ".apk");
	}

	/**
	 * Sends the file, 206 with its part for "Range: bytes=a-[b]", like Call.bytes, but with
	 * Accept-Ranges and Content-Range spelt as real servers spell them: the JDK server writes
	 * header names lower case after the first letter, and the component reads them by exact name.
	 */
	private static void file(Call c, File f) throws IOException {
		byte[] data = Files.readAllBytes(f.toPath());
		String range = c.exchange.getRequestHeaders().getFirst("Range");
		int start = 0;
		int end = data.length - 1;
		int code = 200;
		String lines = "Accept-Ranges: bytes";
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] se = range.substring(6).split("-", -1);
			start = Integer.parseInt(se[0]);
			end = se[1].length() == 0 ? end : Math.min(end, Integer.parseInt(se[1]));
			if (start > end) {
				rawHeaders(c, lines + "\r\nContent-Range: bytes */" + data.length);
				c.send(416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			lines += "\r\nContent-Range: bytes " + start + "-" + end + "/" + data.length;
		}
		rawHeaders(c, lines);
		String name = f.getName();
		c.send(code, name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".txt") ? "text/plain;charset=UTF-8" : StaticFiles.type(name),
				Arrays.copyOfRange(data, start, end + 1));
	}

	/** Header lines written as given: they follow the value of a carrier header. */
	private static void rawHeaders(Call c, String lines) {
		Headers headers = c.exchange.getResponseHeaders();
		headers.set("X-Stand-In", "promo");
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey().equalsIgnoreCase("X-Stand-In")) {
				e.setValue(Arrays.asList("promo\r\n" + lines));
			}
		}
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String id) {
		for (Map<String, String> row : rows) {
			if (row.get("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static int num(Map<String, String> row, String column) {
		return Integer.parseInt(row.get(column).trim());
	}
}
