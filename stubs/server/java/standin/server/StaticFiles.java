/*
 * Pictures uploaded during the run win over the shipped files. A path containing ".." or naming no
 * file gives false, which leaves the answer to the dispatcher's not-found.
 */
package standin.server;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in server part: plain files. The app's service hosts share data/www/service, the Sina
 * hosts data/www/weibo, Baidu's static map is the placeholder data/www/baidu/staticimage.png, and
 * any other host is served from data/www/[host]. Pictures sent to the server (uploads) come first.
 */
final class StaticFiles implements Handler {

	@Override
	public boolean handle(Call c) throws Exception {
		Store s = Store.current;
		String group = ServiceApi.HOSTS.contains(c.host) ? "service"
				: c.host.endsWith("api.weibo.com") ? "weibo" : c.host.equals("api.map.baidu.com") ? "baidu" : c.host;
		String path = c.rest(0);
		if (group.equals("baidu")) {
			// every static map request gets the one placeholder picture
			path = path.equals("staticimage") && c.param("center") != null ? "staticimage.png" : "";
		}
		byte[] upload;
		synchronized (s) {
			upload = s.uploads.get(group + "/" + path);
		}
		if (upload != null) {
			c.bytes(type(path), upload);
			return true;
		}
		File f = new File(s.dir, "www/" + group + "/" + (path.length() == 0 ? "index.html" : path));
		if (path.contains("..") || !f.isFile()) {
			return false;
		}
		c.bytes(type(f.getName()), Files.readAllBytes(f.toPath()));
		return true;
	}

	static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html;charset=UTF-8"
				: n.endsWith(".xml") ? "text/xml;charset=UTF-8" : n.endsWith(".wav") ? "audio/wav"
				: n.endsWith(".json") ? "application/json" : "application/octet-stream";
	}
}
