/*
 * Holds the tables loaded once from the data folder, plus the accounts, tokens, likes and uploads
 * added by requests during the run. The handlers reach it through Store.current, which reset()
 * replaces with a freshly loaded one. Ids come from newId(), which counts up from the construction
 * time in seconds times ten. Service times come from now(), which adds the server clock offset.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in server part: what the server knows, loaded from the data folder (tab-separated files
 * with a header line, the guide folders, the base-data folder, static files), and what it was
 * sent this run. Rows are maps by column name; methods are synchronized on the store.
 */
public final class Store {

	/** The store of the running server; reset() replaces it. */
	static volatile Store current;

	final File dir;
	final List<Map<String, String>> areas, guides, statuses, sinaComments, comments, replies;
	final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** "source>target" pairs. */
	final Set<String> follows = new LinkedHashSet<String>();
	final Map<String, String> sinaTokens = new HashMap<String, String>();
	final Map<String, String> tcTokens = new HashMap<String, String>();
	final Map<String, String> codes = new HashMap<String, String>();
	/** Liking user ids by comment id. */
	final Map<String, Set<String>> likers = new HashMap<String, Set<String>>();
	/** Favourite count changes by guide id. */
	final Map<String, Integer> favourites = new HashMap<String, Integer>();
	/** Pictures sent to the server, by the path they are served at. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Guide points read from the guide folders: id to {title, guide id}. */
	final Map<String, String[]> points = new HashMap<String, String[]>();
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private long nextId = System.currentTimeMillis() / 1000 * 10;

	Store(File dir) {
		this.dir = dir;
		try {
			areas = table(dir, "areas");
			guides = table(dir, "guides");
			statuses = table(dir, "statuses");
			sinaComments = table(dir, "sina_comments");
			comments = table(dir, "comments");
			replies = table(dir, "replies");
			for (Map<String, String> u : table(dir, "users")) {
				users.put(u.get("id"), u);
			}
			for (Map<String, String> f : table(dir, "friendships")) {
				follows.add(f.get("source") + ">" + f.get("target"));
			}
			for (Map<String, String> s : table(dir, "sessions")) {
				("tc".equals(s.get("service")) ? tcTokens : sinaTokens).put(s.get("token"), s.get("uid"));
			}
			File[] folders = new File(dir, "guides").listFiles();
			for (File g : folders == null ? new File[0] : folders) {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File(g, "content.xml")).getElementsByTagName("point");
				for (int i = 0; i < list.getLength(); i++) {
					Element p = (Element) list.item(i);
					points.put(text(p, "id"), new String[] { text(p, "title"), g.getName() });
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server data in " + dir + ": " + e, e);
		}
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** A tab-separated file with a header line; rows are maps by column name. */
	static List<Map<String, String>> table(File dir, String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, name + ".tsv").toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	synchronized String newId() {
		return String.valueOf(++nextId);
	}

	static long now() {
		return System.currentTimeMillis() / 1000 + StandInServer.clock();
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> r : rows) {
			if (r.get(column).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static double num(Map<String, String> row, String column) {
		String v = row.get(column);
		return v == null || v.length() == 0 ? 0 : Double.parseDouble(v);
	}

	static String date(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date(seconds * 1000));
	}

	/** Sina's time format, e.g. "Tue May 13 10:40:00 +0800 2014". */
	static String sinaDate(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(seconds * 1000));
	}

	Map<String, String> guide(String id) {
		return find(guides, "id", id);
	}

	/** The base-data version the server offers (data/base/version). */
	synchronized int baseVersion() throws IOException {
		return Integer.parseInt(new String(Files.readAllBytes(new File(dir, "base/version").toPath()),
				StandardCharsets.UTF_8).trim());
	}

	/**
	 * The zip of a folder under the data folder ("guides/258" or "base"), made once: entries in
	 * name order with a fixed time, so its size is the same every run. The base folder's
	 * version file stays out. Null when the folder does not exist.
	 */
	synchronized byte[] zip(String folder) throws IOException {
		byte[] z = zips.get(folder);
		File root = new File(dir, folder);
		if (z == null && root.isDirectory()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			List<String> names = new ArrayList<String>();
			list(root, "", names);
			for (String name : names) {
				if (folder.equals("base") && name.equals("version")) {
					continue;
				}
				ZipEntry e = new ZipEntry(name);
				e.setTime(1400000000000L);
				out.putNextEntry(e);
				out.write(Files.readAllBytes(new File(root, name).toPath()));
				out.closeEntry();
			}
			out.close();
			z = bytes.toByteArray();
			zips.put(folder, z);
		}
		return z;
	}

	private static void list(File dir, String prefix, List<String> names) {
		String[] children = dir.list();
		Arrays.sort(children);
		for (String c : children) {
			File f = new File(dir, c);
			if (f.isDirectory()) {
				list(f, prefix + c + "/", names);
			} else {
				names.add(prefix + c);
			}
		}
	}

	// ---- accounts ----

	/**
	 * The Sina account of an access token. A token the server did not issue is taken as a session
	 * of the account the request names (made when unknown), else of the first account in
	 * users.tsv, as the Sina sign-in stand-in hands out its own tokens. Null without a token.
	 */
	synchronized Map<String, String> sinaUser(String token, String uidHint) {
		if (token == null || token.length() == 0) {
			return null;
		}
		String uid = sinaTokens.get(token);
		if (uid == null) {
			uid = uidHint != null && uidHint.length() > 0 ? uidHint : users.keySet().iterator().next();
			sinaTokens.put(token, uid);
		}
		return userOrNew(uid);
	}

	synchronized Map<String, String> userOrNew(String uid) {
		Map<String, String> u = users.get(uid);
		if (u == null) {
			u = row("id", uid, "screen_name", "用户" + uid, "name", "用户" + uid, "gender", "n", "location", "",
					"description", "", "created", "" + now());
			users.put(uid, u);
		}
		return u;
	}

	/** The comment-server account (Sina user) of an oauthToken issued by otherlogin, or null. */
	synchronized Map<String, String> tcUser(String token) {
		String uid = token == null ? null : tcTokens.get(token);
		return uid == null ? null : userOrNew(uid);
	}

	synchronized String tcLogin(String uid) {
		for (Map.Entry<String, String> e : tcTokens.entrySet()) {
			if (e.getValue().equals(uid) && e.getKey().startsWith("tc-")) {
				return e.getKey();
			}
		}
		String token = "tc-" + uid + "-" + newId();
		tcTokens.put(token, uid);
		return token;
	}

	static String avatar(String uid) {
		return "https://api.weibo.com/static/avatar/" + uid + ".png";
	}

	synchronized int count(String kind, String uid) {
		int n = 0;
		for (String f : follows) {
			if ((kind.equals("followers") && f.endsWith(">" + uid)) || (kind.equals("friends") && f.startsWith(uid + ">"))) {
				n++;
			}
		}
		if (kind.equals("statuses")) {
			for (Map<String, String> s : statuses) {
				n += s.get("uid").equals(uid) ? 1 : 0;
			}
		}
		return n;
	}

	// ---- comment server ----

	synchronized String pointName(String pointType, String pointId) {
		if ("7".equals(pointType)) {
			String[] p = points.get(pointId);
			return p == null ? "" : p[0];
		}
		Map<String, String> g = guide(pointId);
		return g == null ? "" : g.get("name");
	}

	/** The guide a comment is about: the guide itself (type 8) or the guide of its point (7). */
	synchronized String guideOf(Map<String, String> comment) {
		if ("7".equals(comment.get("pointtype"))) {
			String[] p = points.get(comment.get("pointid"));
			return p == null ? "0" : p[1];
		}
		return comment.get("pointid");
	}

	synchronized int likes(Map<String, String> comment) {
		Set<String> set = likers.get(comment.get("id"));
		return Integer.parseInt(comment.get("like").length() == 0 ? "0" : comment.get("like")) + (set == null ? 0 : set.size());
	}

	synchronized List<Map<String, String>> repliesOf(String commentId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : replies) {
			if (r.get("comment").equals(commentId)) {
				list.add(r);
			}
		}
		return list;
	}

	/** A comment or reply as the app's DBComment reads it. */
	synchronized Map<String, Object> commentJson(Map<String, String> c) {
		Map<String, String> u = userOrNew(c.get("uid"));
		boolean reply = c.containsKey("comment");
		Map<String, Object> o = Json.obj("id", Long.valueOf(c.get("id")));
		Map<String, String> parent = reply ? find(comments, "id", c.get("comment")) : c;
		o.put("pointtype", parent == null ? 0 : Integer.valueOf(parent.get("pointtype")));
		o.put("pointid", parent == null ? 0 : Long.valueOf(parent.get("pointid")));
		o.put("pointname", parent == null ? "" : pointName(parent.get("pointtype"), parent.get("pointid")));
		o.put("uid", u.get("id"));
		o.put("content", c.get("content"));
		o.put("username", u.get("screen_name"));
		o.put("avatarUrl", avatar(u.get("id")));
		o.put("like", reply ? 0 : likes(c));
		o.put("reply", reply ? 0 : repliesOf(c.get("id")).size());
		o.put("star", reply ? 0 : Integer.valueOf(c.get("star")));
		o.put("la", reply ? 0.0 : num(c, "la"));
		o.put("lo", reply ? 0.0 : num(c, "lo"));
		o.put("img", reply ? "" : c.get("img"));
		o.put("createtime", date(Long.parseLong(c.get("created"))));
		o.put("source", "sina");
		return o;
	}

	// ---- Sina ----

	synchronized Map<String, Object> userJson(Map<String, String> u) {
		String id = u.get("id");
		// Unlike Sina, which reports each account's own favourite count and verified state, these
		// two are always 0 and false here, whatever the account.
		Map<String, Object> o = Json.obj("id", Long.valueOf(id), "idstr", id, "screen_name", u.get("screen_name"),
				"name", u.get("name"), "location", u.get("location"), "description", u.get("description"),
				"url", "https://api.weibo.com/u/" + id, "profile_image_url", avatar(id), "avatar_large", avatar(id),
				"gender", u.get("gender"), "followers_count", count("followers", id), "friends_count", count("friends", id),
				"statuses_count", count("statuses", id), "favourites_count", 0,
				"created_at", sinaDate(Long.parseLong(u.get("created"))), "verified", Boolean.FALSE);
		return o;
	}

	synchronized Map<String, Object> statusJson(Map<String, String> s, boolean withUser) {
		String id = s.get("id");
		Map<String, Object> o = Json.obj("created_at", sinaDate(Long.parseLong(s.get("created"))), "id", Long.valueOf(id),
				"idstr", id, "mid", id, "text", s.get("text"),
				"source", "<a href=\"http://www.app-maker.example\" rel=\"nofollow\">手机客户端</a>",
				"favorited", Boolean.FALSE, "truncated", Boolean.FALSE);
		String pic = s.get("pic");
		if (pic.length() > 0) {
			String url = pic.startsWith("http") ? pic : "https://api.weibo.com" + pic;
			o.put("thumbnail_pic", url);
			o.put("bmiddle_pic", url);
			o.put("original_pic", url);
		}
		if (s.get("lat").length() > 0) {
			double la = num(s, "lat"), lo = num(s, "lon");
			o.put("geo", Json.obj("type", "Point", "coordinates", Arrays.asList(la, lo), "longitude", lo, "latitude", la,
					"city_name", "", "province_name", "", "address", ""));
		} else {
			o.put("geo", null);
		}
		if (withUser) {
			o.put("user", userJson(userOrNew(s.get("uid"))));
		}
		String retweet = s.get("retweet");
		if (retweet != null && retweet.length() > 0 && find(statuses, "id", retweet) != null) {
			o.put("retweeted_status", statusJson(find(statuses, "id", retweet), true));
		}
		int n = 0, r = 0;
		for (Map<String, String> c : sinaComments) {
			n += c.get("status").equals(id) ? 1 : 0;
		}
		for (Map<String, String> x : statuses) {
			r += id.equals(x.get("retweet")) ? 1 : 0;
		}
		o.put("reposts_count", r);
		o.put("comments_count", n);
		// The reposts and comments counts come from the rows this store holds. attitudes_count is
		// always 0, while Sina counts the likes each post has.
		o.put("attitudes_count", 0);
		return o;
	}

	/** Adds a Sina post by uid; pic is picture bytes or null. */
	synchronized Map<String, String> post(String uid, String text, byte[] pic, String lat, String lon, String retweet) {
		String id = "37" + newId();
		String path = "";
		if (pic != null && pic.length > 0) {
			path = "/uploads/" + id + ".jpg";
			uploads.put("weibo" + path, pic);
		}
		Map<String, String> s = row("id", id, "uid", uid, "created", "" + now(), "text", text == null ? "" : text, "pic", path,
				"lat", lat == null ? "" : lat, "lon", lon == null ? "" : lon, "retweet", retweet);
		statuses.add(s);
		return s;
	}
}
