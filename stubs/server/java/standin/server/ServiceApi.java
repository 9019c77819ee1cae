/*
 * Answers the comment, guide, package, time and ticket endpoints of the hosts in HOSTS. handle
 * returns false for any other host or for a path it does not match. Otherwise it routes on the
 * leading path parts to inline code or a private method, and all of these work on the
 * Store.current taken once per call. They build JSON, XML or HTML replies, or raw file bytes, from
 * the store's guides, areas, comments, replies, likers and favourites, and log requests under
 * named records through StandInServer.record. A new comment or reply gets the next id past the
 * highest in its list (from 1001 and 5001 upward). Changes to comments, replies, likers and
 * favourites are made while synchronized on the store. Paged lists keep a timeline id, so comments
 * added after the first page do not shift later pages.
 */
package standin.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the app's own service hosts (comments, guide catalogue, packages, time,
 * tickets). They are one service under several names, so the path alone picks the endpoint.
 */
final class ServiceApi implements Handler {

	static final List<String> HOSTS = Arrays.asList("service.example", "service.guideapp.example",
			"service.travelguide.example", "service.tt-app.example", "service.app.example", "service.comments.example",
			"comments.example", "time.example", "tickets.example", "tickets.guideapp.example");

	/** Point type names by number, as the replied-comments answer gives them (the app's info center). */
	private static final String[] POINT_TYPES = { "undefined", "site", "restaurant", "shopping", "hotel", "fun",
			"mallshop", "spot", "area" };

	@Override
	public boolean handle(Call c) throws Exception {
		if (!HOSTS.contains(c.host)) {
			return false;
		}
		Store s = Store.current;
		if (c.at("restsvcs", "gettime")) {
			c.text(200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><time>" + Store.now() + "</time>");
		} else if (c.at("commentsvcs", "curtime")) {
			c.json(Json.obj("curtime", Json.obj("status", "OK", "time", Store.now())));
		} else if (c.at("commentsvcs", "otherlogin")) {
			otherLogin(c, s);
		} else if (c.at("commentsvcs", "registdevice")) {
			StandInServer.record("devices", c.flat());
			c.json(Json.obj("status", "OK"));
		} else if (c.at("commentsvcs", "issues")) {
			boolean ok = c.param("issue", "").trim().length() > 0;
			if (ok) {
				StandInServer.record("feedback", c.flat());
			}
			c.json(Json.obj("issues", Json.obj("status", ok ? "OK" : "FAIL")));
		} else if (c.at("commentsvcs", "commentImages")) {
			commentImages(c, s);
		} else if (c.at("commentsvcs", "setPoiStatus")) {
			favourite(c, s);
		} else if (c.at("commentsvcs", "poicommentedusers")) {
			commentedUsers(c, s);
		} else if (c.at("commentsvcs", "commentlist")) {
			commentList(c, s);
		} else if (c.at("commentsvcs", "replies")) {
			replies(c, s);
		} else if (c.at("commentsvcs", "comment")) {
			if (c.param("commentid") != null) {
				reply(c, s);
			} else {
				comment(c, s);
			}
		} else if (c.at("commentsvcs", "likecomment")) {
			like(c, s);
		} else if (c.at("homesvcs", "receivePrivateAPNs")) {
			boolean ok = s.tcUser(c.param("oauthToken")) != null;
			if (ok) {
				StandInServer.record("notices", c.flat());
			}
			c.json(Json.obj("status", ok ? "OK" : "FAIL"));
		} else if (c.at("homesvcs", "repliedComments")) {
			repliedComments(c, s);
		} else if (c.at("tongtiansvcs", "getUserTag")) {
			// The tag names the client's version, from its User-Agent ("app/version ...").
			String agent = c.exchange.getRequestHeaders().getFirst("User-Agent");
			String tag = agent == null || agent.indexOf('/') < 0 ? "android"
					: "android_" + agent.substring(agent.indexOf('/') + 1).split("[ ;(]")[0];
			c.json(Json.obj("status", "OK", "tag", tag));
		} else if (c.at("tongtiansvcs", "poiStatistic")) {
			statistic(c, s);
		} else if (c.at("tongtiansvcs", "weiboIdList")) {
			weiboIdList(c, s);
		} else if (c.at("tongtiansvcs", "checkUpdate")) {
			c.json(Json.obj("status", "OK", "current", c.intParam("current", 0), "lastVersion", s.baseVersion()));
		} else if (c.at("tongtiansvcs", "package")) {
			packages(c, s);
		} else if (c.at("tongtiansvcs", "download")) {
			download(c, s);
		} else if (c.at("guidesvcs", "areaRecommendation")) {
			recommendations(c, s);
		} else if (c.at("sgapi", "tickets")) {
			tickets(c, s);
		} else if (c.at("sgapi", "sgtickets")) {
			ticketPage(c, s);
		} else if (c.parts.size() > 2 && c.at("guides")) {
			// point pictures of a guide package, by their path in the guide folder
			File f = new File(s.dir, "guides/" + c.rest(1));
			if (c.rest(1).contains("..") || !f.isFile()) {
				c.notFound();
			} else {
				c.bytes(StaticFiles.type(f.getName()), Files.readAllBytes(f.toPath()));
			}
		} else if (c.parts.size() == 2 && c.at("comment")) {
			commentPage(c, s);
		} else {
			return false;
		}
		return true;
	}

	private static Map<String, Object> fail(String name, String message) {
		return Json.obj(name, Json.obj("status", "FAIL", "message", message));
	}

	/**
	 * Signs in to the comment service with a Sina account and gives back its oauthToken. The
	 * account is named by "uid", or by "access_token" holding a Sina token or a Sina uid (the
	 * app's client puts the uid there).
	 */
	private void otherLogin(Call c, Store s) throws Exception {
		String uid = c.param("uid", "");
		String token = c.param("access_token", "");
		if (uid.length() == 0 && token.length() > 0) {
			uid = s.sinaTokens.containsKey(token) ? s.sinaTokens.get(token) : token;
		}
		if (!"sina".equals(c.param("type")) || !uid.matches("[0-9]+")) {
			c.json(fail("otherlogin", "unknown account"));
			return;
		}
		Map<String, String> u = s.userOrNew(uid);
		String tcToken = s.tcLogin(uid);
		Map<String, String> rec = c.flat();
		rec.put("oauthToken", tcToken);
		StandInServer.record("logins", rec);
		c.json(Json.obj("otherlogin", Json.obj("status", "OK", "oauthToken", tcToken, "uid", uid, "username",
				u.get("screen_name"), "avatarUrl", Store.avatar(uid))));
	}

	private List<Map<String, String>> commentsOn(Store s, String pointType, String pointId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (s) {
			for (Map<String, String> m : s.comments) {
				if (m.get("pointtype").equals(pointType) && m.get("pointid").equals(pointId)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	private static long id(Map<String, String> m) {
		return Long.parseLong(m.get("id"));
	}

	/** Newest first. */
	private static void byNewest(List<Map<String, String>> list) {
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(id(b), id(a));
			}
		});
	}

	private void commentImages(Call c, Store s) throws Exception {
		List<Map<String, String>> list = commentsOn(s, c.param("pointType", "8"), c.param("pointId", ""));
		byNewest(list);
		List<Object> images = new ArrayList<Object>();
		for (Map<String, String> m : list) {
			if (m.get("img").length() > 0 && images.size() < c.intParam("limit", 4)) {
				images.add(Json.obj("image", m.get("img").substring(1), "avatarUrl", Store.avatar(m.get("uid"))));
			}
		}
		c.json(Json.obj("status", "OK", "images", images));
	}

	private void favourite(Call c, Store s) throws Exception {
		Map<String, String> g = s.guide(c.param("pointId", ""));
		if (g == null || !"favor".equals(c.param("action"))) {
			c.json(Json.obj("status", "FAIL"));
			return;
		}
		int count;
		synchronized (s) {
			Integer d = s.favourites.get(g.get("id"));
			int delta = (d == null ? 0 : d) + ("true".equals(c.param("incr")) ? 1 : -1);
			s.favourites.put(g.get("id"), delta);
			count = Math.max(0, (int) Store.num(g, "favcount") + delta);
		}
		StandInServer.record("favourites", c.flat());
		c.json(Json.obj("status", "OK", "count", count));
	}

	private void commentedUsers(Call c, Store s) throws Exception {
		List<Object> users = new ArrayList<Object>();
		List<String> seen = new ArrayList<String>();
		for (Map<String, String> m : commentsOn(s, c.param("point_type", "7"), c.param("point_id", ""))) {
			if (!seen.contains(m.get("uid"))) {
				seen.add(m.get("uid"));
				users.add(Json.obj("uid", m.get("uid"), "avatarUrl", Store.avatar(m.get("uid"))));
			}
		}
		StandInServer.record("commented_users", c.flat());
		c.json(Json.obj("status", "OK", "users", users));
	}

	/** One page of a list; "timeline" (the newest id of the first page) keeps later pages stable. */
	private Map<String, Object> page(Call c, Store s, List<Map<String, String>> list) {
		long newest = 0;
		for (Map<String, String> m : list) {
			newest = Math.max(newest, id(m));
		}
		String timeline = c.param("timeline", "" + newest);
		List<Object> out = new ArrayList<Object>();
		int count = 0;
		int offset = c.intParam("offset", 0), max = c.intParam("max", 20);
		for (Map<String, String> m : list) {
			if (id(m) <= Long.parseLong(timeline)) {
				if (count >= offset && out.size() < max) {
					out.add(s.commentJson(m));
				}
				count++;
			}
		}
		return Json.obj("status", "OK", "timeline", timeline, "count", count, "comments", out);
	}

	private void commentList(Call c, Store s) throws Exception {
		List<Map<String, String>> list = commentsOn(s, c.param("pointtype", ""), c.param("pointid", ""));
		byNewest(list);
		if ("hot".equals(c.param("sort"))) {
			final Store st = s;
			Collections.sort(list, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					int d = st.likes(b) + st.repliesOf(b.get("id")).size() - st.likes(a) - st.repliesOf(a.get("id")).size();
					return d != 0 ? d : Long.compare(id(b), id(a));
				}
			});
		}
		c.json(Json.obj("commentlist", page(c, s, list)));
	}

	private void replies(Call c, Store s) throws Exception {
		List<Map<String, String>> list = s.repliesOf(c.param("commentid", ""));
		c.json(Json.obj("replies", page(c, s, list)));
	}

	private static int nextId(List<Map<String, String>> rows, int first) {
		long max = first - 1;
		for (Map<String, String> m : rows) {
			max = Math.max(max, id(m));
		}
		return (int) max + 1;
	}

	/**
	 * A comment or check-in (ratemime's low bits: 0 comment, 1 check-in, 2 guide book; +4 when
	 * shared to WeChat). With transmit "sina" it is also posted to Sina as the commenter.
	 */
	private void comment(Call c, Store s) throws Exception {
		Map<String, String> u = s.tcUser(c.param("oauthToken"));
		if (u == null) {
			c.json(fail("comment", "invalid oauthToken"));
			return;
		}
		String pointType = c.param("pointtype", ""), pointId = c.param("pointid", "");
		if (s.pointName(pointType, pointId).length() == 0) {
			c.json(fail("comment", "unknown point"));
			return;
		}
		int type = (c.intParam("ratemime", 0) & 0xFFFF) % 4;
		String content = c.param("content", "");
		// No fix is sent as a position off the earth (the app's marker): the comment has none.
		double dla = c.doubleParam("la", 0), dlo = c.doubleParam("lo", 0);
		boolean located = (dla != 0 || dlo != 0) && Math.abs(dla) <= 90 && Math.abs(dlo) <= 180;
		String la = located ? c.param("la") : "", lo = located ? c.param("lo") : "";
		Map<String, String> m;
		synchronized (s) {
			String id = "" + nextId(s.comments, 1001);
			byte[] pic = c.files.get("pic");
			String img = "";
			if (pic != null && pic.length > 0) {
				img = "/uploads/comments/" + id + ".jpg";
				s.uploads.put("service" + img, pic);
			}
			String weibo = "";
			if ("sina".equals(c.param("transmit")) && c.param("sina_token") != null) {
				Map<String, String> sina = s.sinaUser(c.param("sina_token"), u.get("id"));
				String text = (content + " " + c.param("sina_repost", "")).trim();
				Map<String, String> post = s.post(sina.get("id"), text, pic, located ? la : null, located ? lo : null, null);
				weibo = post.get("id");
				Map<String, String> rec = Store.row("id", weibo, "uid", sina.get("id"), "status", text, "via", "comment " + id);
				StandInServer.record("posts", rec);
			}
			m = Store.row("id", id, "pointtype", pointType, "pointid", pointId, "uid", u.get("id"), "type", "" + type,
					"star", "" + c.intParam("star", 0), "content", content, "img", img, "la", la, "lo", lo,
					"created", "" + Store.now(), "weibo", weibo, "like", "0");
			s.comments.add(m);
		}
		Map<String, String> rec = c.flat();
		rec.put("id", m.get("id"));
		rec.put("uid", u.get("id"));
		rec.put("weiboId", m.get("weibo"));
		StandInServer.record("comments", rec);
		if (type == 1) {
			StandInServer.record("checkins", rec);
		}
		c.json(Json.obj("comment", Json.obj("status", "OK", "id", Long.valueOf(m.get("id")), "htmlurl",
				"https://service.guideapp.example/comment/" + m.get("id") + ".html")));
	}

	private void reply(Call c, Store s) throws Exception {
		Map<String, String> u = s.tcUser(c.param("oauthToken"));
		Map<String, String> parent = Store.find(s.comments, "id", c.param("commentid"));
		if (u == null || parent == null || c.param("content", "").trim().length() == 0) {
			c.json(fail("comment", u == null ? "invalid oauthToken" : "no such comment or no content"));
			return;
		}
		Map<String, String> r;
		synchronized (s) {
			r = Store.row("id", "" + nextId(s.replies, 5001), "comment", parent.get("id"), "uid", u.get("id"), "content",
					c.param("content"), "created", "" + Store.now());
			s.replies.add(r);
		}
		Map<String, String> rec = c.flat();
		rec.put("id", r.get("id"));
		rec.put("uid", u.get("id"));
		StandInServer.record("replies", rec);
		c.json(Json.obj("comment", Json.obj("status", "OK", "id", Long.valueOf(r.get("id")))));
	}

	private void like(Call c, Store s) throws Exception {
		Map<String, String> u = s.tcUser(c.param("oauthToken"));
		Map<String, String> m = Store.find(s.comments, "id", c.param("commentid", ""));
		if (u == null || m == null) {
			c.json(fail("likecomment", u == null ? "invalid oauthToken" : "no such comment"));
			return;
		}
		synchronized (s) {
			if (!s.likers.containsKey(m.get("id"))) {
				s.likers.put(m.get("id"), new java.util.HashSet<String>());
			}
			s.likers.get(m.get("id")).add(u.get("id"));
		}
		Map<String, String> rec = c.flat();
		rec.put("uid", u.get("id"));
		StandInServer.record("likes", rec);
		c.json(Json.obj("likecomment", Json.obj("status", "OK", "likeCount", s.likes(m))));
	}

	/** Replies by others to the caller's comments, newer than lastReplyId, one entry per reply. */
	private void repliedComments(Call c, Store s) throws Exception {
		StandInServer.record("reply_checks", c.flat());
		Map<String, String> u = s.tcUser(c.param("oauthToken"));
		if (u == null) {
			c.json(Json.obj("status", "FAIL", "message", "invalid oauthToken"));
			return;
		}
		List<Object> out = new ArrayList<Object>();
		synchronized (s) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>(s.replies);
			byNewest(list);
			Collections.reverse(list);
			for (Map<String, String> r : list) {
				Map<String, String> m = Store.find(s.comments, "id", r.get("comment"));
				if (m != null && m.get("uid").equals(u.get("id")) && !r.get("uid").equals(u.get("id"))
						&& id(r) > c.intParam("lastReplyId", 0)) {
					Map<String, String> author = s.userOrNew(r.get("uid"));
					Map<String, Object> comment = s.commentJson(m);
					comment.put("pointtype", POINT_TYPES[Integer.parseInt(m.get("pointtype"))]);
					out.add(Json.obj("comment", comment, "replies", Arrays.asList(Json.obj("id", id(r), "author",
							author.get("screen_name"), "avatarUrl", Store.avatar(author.get("id")), "openid", author.get("id"),
							"content", r.get("content"), "created", Long.valueOf(r.get("created")), "parent_id", id(m)))));
				}
			}
		}
		c.json(Json.obj("status", "OK", "comments", out));
	}

	@SuppressWarnings("unchecked")
	private void statistic(Call c, Store s) throws Exception {
		Object request = Json.parse(c.param("request", "{}"));
		List<Object> ids = request instanceof Map ? (List<Object>) ((Map<String, Object>) request).get("area") : null;
		List<Object> out = new ArrayList<Object>();
		for (Object id : ids == null ? new ArrayList<Object>() : ids) {
			Map<String, String> g = s.guide(String.valueOf(id));
			if (g == null) {
				continue;
			}
			int comments = (int) Store.num(g, "cmtcount"), checkins = (int) Store.num(g, "checkincount");
			int shares = (int) Store.num(g, "sharecount");
			double marks = Store.num(g, "avgmark") * comments;
			int marked = comments;
			for (Map<String, String> m : commentsOn(s, "8", g.get("id"))) {
				if ("1".equals(m.get("type"))) {
					checkins++;
				} else {
					comments++;
				}
				shares += m.get("weibo").length() > 0 ? 1 : 0;
				if (Store.num(m, "star") > 0) {
					marks += Store.num(m, "star");
					marked++;
				}
			}
			Integer fav = s.favourites.get(g.get("id"));
			out.add(Json.obj("id", Long.valueOf(g.get("id")), "averageMark", marked == 0 ? 0.0 : Math.round(marks / marked * 10) / 10.0,
					"favorCount", (int) Store.num(g, "favcount") + (fav == null ? 0 : fav), "commentCount", comments,
					"checkinCount", checkins, "shareCount", shares));
		}
		c.json(Json.obj("status", "OK", "statistic", out));
	}

	/** Comments shared to Sina, as the live feed: newest first, or nearest first for "nearby". */
	private void weiboIdList(Call c, Store s) throws Exception {
		StandInServer.record("live", c.flat());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (s) {
			for (Map<String, String> m : s.comments) {
				if (m.get("weibo").length() > 0 && Store.find(s.statuses, "id", m.get("weibo")) != null) {
					list.add(m);
				}
			}
		}
		byNewest(list);
		if ("nearby".equals(c.param("type"))) {
			final double la = c.doubleParam("latitude", 0), lo = c.doubleParam("longitude", 0);
			Collections.sort(list, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Double.compare(distance(a, la, lo), distance(b, la, lo));
				}
			});
		}
		String after = c.param("currentId", "0");
		int start = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("weibo").equals(after)) {
				start = i + 1;
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : list.subList(start, list.size())) {
			if (out.size() < c.intParam("perpage", 20)) {
				String guide = s.guideOf(m);
				Map<String, String> g = s.guide(guide);
				boolean spot = "7".equals(m.get("pointtype"));
				out.add(Json.obj("weiboId", m.get("weibo"), "commentId", m.get("id"), "commentContent", m.get("content"),
						"guideId", Integer.valueOf(guide), "guideName", g == null ? "" : g.get("name"),
						"poiId", spot ? Integer.valueOf(m.get("pointid")) : 0,
						"poiName", spot ? s.pointName("7", m.get("pointid")) : ""));
			}
		}
		c.json(Json.obj("status", "OK", "idList", out));
	}

	private static double distance(Map<String, String> m, double la, double lo) {
		double dla = Store.num(m, "la") - la, dlo = (Store.num(m, "lo") - lo) * Math.cos(Math.toRadians(la));
		return dla * dla + dlo * dlo;
	}

	/** The server's package version and size for each guide asked about that has a package. */
	@SuppressWarnings("unchecked")
	private void packages(Call c, Store s) throws Exception {
		Object request = Json.parse(c.param("request", "[]"));
		List<Object> out = new ArrayList<Object>();
		for (Object item : request instanceof List ? (List<Object>) request : new ArrayList<Object>()) {
			Map<String, String> g = s.guide(String.valueOf(((Map<String, Object>) item).get("id")));
			byte[] zip = g == null ? null : s.zip("guides/" + g.get("id"));
			if (zip != null) {
				out.add(Json.obj("id", Long.valueOf(g.get("id")), "packages", Arrays.asList(Json.obj("type", "basic",
						"upgradeTo", Long.valueOf(g.get("version")), "filesize", zip.length))));
			}
		}
		StandInServer.record("package_checks", c.flat());
		c.json(Json.obj("status", "OK", "response", out));
	}

	/** type "tongtian": the base-data zip (update.sql); type "duobao" with sgId: a guide's zip. */
	private void download(Call c, Store s) throws Exception {
		String type = c.param("type", "");
		byte[] zip = null;
		if (type.equals("tongtian") && c.intParam("upgradeTo", 0) <= s.baseVersion()) {
			zip = s.zip("base");
		} else if (type.equals("duobao") && s.guide(c.param("sgId", "")) != null) {
			zip = s.zip("guides/" + c.param("sgId"));
		}
		if (zip == null) {
			c.notFound();
			return;
		}
		Map<String, String> rec = c.flat();
		String range = c.exchange.getRequestHeaders().getFirst("Range");
		rec.put("range", range == null ? "" : range);
		StandInServer.record("downloads", rec);
		c.bytes("application/zip", zip);
	}

	private void recommendations(Call c, Store s) throws Exception {
		String area = c.param("areaId", "");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> g : s.guides) {
			if (g.get("areaid").equals(area) && g.get("recommend").length() > 0) {
				out.add(Json.obj("action", "app://guide/" + g.get("id"), "image", g.get("image"), "name", g.get("name"),
						"title", g.get("recommend"), "rate", minPrice(g), "favorite", (long) Store.num(g, "favcount")));
			}
		}
		Map<String, String> a = Store.find(s.areas, "id", area);
		c.json(Json.obj("status", a == null ? "FAIL" : "OK", "areaId", area, "areaName", a == null ? "" : a.get("name"),
				"recommendations", out));
	}

	private static int minPrice(Map<String, String> g) {
		int min = -1;
		for (String t : g.get("tickets").split(";")) {
			if (t.indexOf(':') > 0) {
				int p = Integer.parseInt(t.substring(t.indexOf(':') + 1));
				min = min < 0 ? p : Math.min(min, p);
			}
		}
		return min;
	}

	/** Lowest ticket price per guide id, in the order asked; -1 when the server sells none. */
	private void tickets(Call c, Store s) throws Exception {
		List<String> ids = new ArrayList<String>();
		List<String> raw = new ArrayList<String>(c.all("sgids"));
		raw.addAll(c.all("sgids[]"));
		for (String v : raw) {
			for (String id : v.replaceAll("[\\[\\]\" ]", "").split(",")) {
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, String> g = s.guide(id);
			out.add(Json.obj("sgid", id, "minPrice", g == null ? -1 : minPrice(g)));
		}
		c.json(Json.obj("status", "OK", "content", out));
	}

	private void ticketPage(Call c, Store s) throws Exception {
		Map<String, String> g = s.guide(c.param("sgid", ""));
		if (g == null) {
			c.notFound();
			return;
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		sb.append(g.get("name")).append("门票</title></head><body><h3>").append(g.get("name")).append("门票</h3><ul>");
		for (String t : g.get("tickets").split(";")) {
			if (t.indexOf(':') > 0) {
				sb.append("<li>").append(t.substring(0, t.indexOf(':'))).append("：").append(t.substring(t.indexOf(':') + 1))
						.append("元</li>");
			}
		}
		c.text(200, "text/html;charset=UTF-8", sb.append("</ul></body></html>").toString());
	}

	private void commentPage(Call c, Store s) throws Exception {
		Map<String, String> m = Store.find(s.comments, "id", c.parts.get(1).replace(".html", ""));
		if (m == null) {
			c.notFound();
			return;
		}
		Map<String, Object> j = s.commentJson(m);
		String img = m.get("img").length() > 0 ? "<img src=\"" + m.get("img") + "\">" : "";
		c.text(200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + j.get("pointname")
				+ "</title></head><body><h3>" + j.get("pointname") + "</h3><p>" + j.get("username") + "：" + j.get("content")
				+ "</p>" + img + "</body></html>");
	}
}
