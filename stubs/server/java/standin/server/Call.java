package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: one request and its answer. Parameters are gathered from the body (form
 * or multipart), then the query string, then "name/value" path pairs after the matched route, as
 * the app's clients send them in all three ways.
 */
public final class Call {

	public final HttpExchange exchange;
	public final String method;
	/** Host name without port, lower case. */
	public final String host;
	/** Decoded path segments; empty ones are kept (an empty path value), leading ones dropped. */
	public final List<String> parts;
	public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	/** Multipart file parts by name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private boolean answered;

	Call(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		method = exchange.getRequestMethod().toUpperCase();
		String h = exchange.getRequestHeaders().getFirst("Host");
		if (h == null) {
			h = "localhost";
		}
		if (h.indexOf(':') > 0) {
			h = h.substring(0, h.indexOf(':'));
		}
		host = h.toLowerCase();
		List<String> p = new ArrayList<String>();
		java.net.URI uri = exchange.getRequestURI();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (uri.getScheme() == null && uri.getRawAuthority() != null) {
			// a path starting with "//" reads as an authority: put it back
			path = "/" + uri.getRawAuthority() + path;
		}
		for (String s : path.split("/", -1)) {
			p.add(decode(s));
		}
		while (!p.isEmpty() && p.get(0).length() == 0) {
			p.remove(0);
		}
		parts = p;
		readBody();
		parseForm(exchange.getRequestURI().getRawQuery());
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void add(Map<String, List<String>> map, String k, String v) {
		List<String> list = map.get(k);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(k, list);
		}
		list.add(v);
	}

	/** Adds the pairs whose names the request does not have yet. */
	private void addAbsent(Map<String, List<String>> more) {
		for (Map.Entry<String, List<String>> e : more.entrySet()) {
			if (!params.containsKey(e.getKey())) {
				params.put(e.getKey(), e.getValue());
			}
		}
	}

	private void parseForm(String raw) {
		if (raw == null || raw.length() == 0) {
			return;
		}
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				add(map, decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		addAbsent(map);
	}

	private void readBody() throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		byte[] body = out.toByteArray();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			if (boundary.indexOf(';') > 0) {
				boundary = boundary.substring(0, boundary.indexOf(';'));
			}
			// ISO-8859-1 keeps one char per byte, so the parts can be cut as text.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attr(head, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (name == null) {
					continue;
				}
				if (attr(head, "filename") != null) {
					files.put(name, bytes);
				} else {
					add(map, name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
			addAbsent(map);
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	/**
	 * True when the path starts with the route's segments (case ignored); the "name/value" pairs
	 * after them become parameters.
	 */
	public boolean at(String... route) {
		if (parts.size() < route.length) {
			return false;
		}
		for (int i = 0; i < route.length; i++) {
			if (!route[i].equalsIgnoreCase(parts.get(i))) {
				return false;
			}
		}
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (int i = route.length; i < parts.size(); i += 2) {
			String name = parts.get(i);
			if (name.length() == 0) {
				i--;
				continue;
			}
			// The client folds the "//" of an empty value into "/", so a name straight after a
			// name means the first one was sent empty.
			boolean empty = i + 1 >= parts.size() || (NAMES.contains(parts.get(i + 1)) && NAMES.contains(name));
			add(map, name, empty ? "" : parts.get(i + 1));
			if (empty) {
				i--;
			}
		}
		addAbsent(map);
		return true;
	}

	/** The parameter names the app sends as "name/value" path pairs. */
	private static final List<String> NAMES = Arrays.asList("appname", "oauthToken", "os", "devicetoken", "type",
			"status", "email", "issue", "request", "pointType", "pointId", "limit", "action", "incr", "lastReplyId",
			"point_type", "point_id", "user_type", "pointtype", "pointid", "max", "offset", "timeline", "sort",
			"commentid", "access_token", "uid", "tencent_openid", "areaId", "sgId", "current", "upgradeTo", "t", "m");

	/** The path after the first n segments, joined with "/". */
	public String rest(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = n; i < parts.size(); i++) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(parts.get(i));
		}
		return sb.toString();
	}

	public String param(String name) {
		List<String> list = params.get(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public String param(String name, String def) {
		String v = param(name);
		return v == null || v.length() == 0 ? def : v;
	}

	public List<String> all(String name) {
		List<String> list = params.get(name);
		return list == null ? new ArrayList<String>() : list;
	}

	public int intParam(String name, int def) {
		try {
			return (int) Double.parseDouble(param(name, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double doubleParam(String name, double def) {
		try {
			return Double.parseDouble(param(name, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameters as one map of first values, for the record of what was received. */
	public Map<String, String> flat() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			m.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue().toString());
		}
		for (String f : files.keySet()) {
			m.put(f, "(file, " + files.get(f).length + " bytes)");
		}
		return m;
	}

	boolean answered() {
		return answered;
	}

	public void json(Object o) throws IOException {
		json(200, o);
	}

	public void json(int code, Object o) throws IOException {
		send(code, "application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	public void text(int code, String type, String body) throws IOException {
		send(code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public void redirect(String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(302, "text/plain", new byte[0]);
	}

	public void notFound() throws IOException {
		text(404, "text/plain", "not found: " + host + "/" + rest(0) + "\n");
	}

	/** Sends content with Content-Length, answering a "Range: bytes=a-[b]" request with 206. */
	public void bytes(String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String[] se = range.substring(6).split("-", -1);
			try {
				long start = se[0].length() == 0 ? data.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
				long end = se[0].length() == 0 || se[1].length() == 0 ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
				if (start < 0 || start >= data.length || end < start) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					send(416, "text/plain", new byte[0]);
					return;
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
				send(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
				return;
			} catch (NumberFormatException e) {
				// an unreadable range gets the whole content
			}
		}
		send(200, type, data);
	}

	void send(int code, String type, byte[] data) throws IOException {
		answered = true;
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(method);
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", "" + data.length);
		}
		exchange.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
		OutputStream os = exchange.getResponseBody();
		// on a slow network (StandInServer.setSlow) 4 KB at a time
		int step = StandInServer.slow() > 0 ? 4096 : Math.max(1, data.length);
		for (int off = 0; !head && off < data.length; off += step) {
			os.write(data, off, Math.min(step, data.length - off));
			os.flush();
			StandInServer.pause();
		}
		os.close();
	}
}
