/*
 * Serves Sina Weibo's OAuth2 and v2 calls from the shared Store; unlike Sina, it never asks for or
 * checks the app's client_id or client_secret, and it finds accounts only by uid, never by
 * screen_name.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: Sina Weibo's OAuth2 and REST API v2 (api.weibo.com, upload.api.weibo.com),
 * the calls the app makes, with Sina's JSON shapes and error objects.
 */
final class SinaApi implements Handler {

	@Override
	public boolean handle(Call c) throws Exception {
		if (!c.host.equals("api.weibo.com") && !c.host.equals("upload.api.weibo.com")) {
			return false;
		}
		Store s = Store.current;
		if (c.at("oauth2", "authorize")) {
			// Signs in at once as the account named by "uid", else the first account of users.tsv.
			String redirect = c.param("redirect_uri");
			if (redirect == null) {
				error(c, 21323, "redirect_uri is missing");
				return true;
			}
			String code = "code-" + s.newId();
			synchronized (s) {
				s.codes.put(code, s.userOrNew(c.param("uid", s.users.keySet().iterator().next())).get("id"));
			}
			c.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
			return true;
		}
		// Only the code is checked here; Sina's token endpoint also requires client_id,
		// client_secret, grant_type and a redirect_uri that matches the one given to authorize.
		if (c.at("oauth2", "access_token")) {
			String uid;
			synchronized (s) {
				uid = s.codes.remove(c.param("code", ""));
			}
			if (uid == null) {
				error(c, 21325, "invalid_grant");
				return true;
			}
			String token = "2.00" + s.newId() + uid;
			synchronized (s) {
				s.sinaTokens.put(token, uid);
			}
			c.json(Json.obj("access_token", token, "remind_in", "157679999", "expires_in", 157679999, "uid", uid));
			return true;
		}
		if (c.parts.size() == 2 && c.at("u")) {
			Map<String, String> u = s.users.get(c.parts.get(1));
			if (u == null) {
				c.notFound();
			} else {
				c.text(200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
						+ u.get("screen_name") + "</title></head><body><h3>" + u.get("screen_name") + "</h3><p>"
						+ u.get("location") + "</p><p>" + u.get("description") + "</p></body></html>");
			}
			return true;
		}
		if (c.parts.isEmpty() || !c.parts.get(0).equals("2")) {
			return false;
		}
		Map<String, String> me = s.sinaUser(c.param("access_token"), c.param("uid"));
		if (me == null) {
			error(c, 21301, "auth faild!");
			return true;
		}
		String api = c.rest(1);
		if (api.equals("statuses/update.json") || api.equals("statuses/upload.json")) {
			byte[] pic = c.files.get("pic");
			if (c.param("status", "").length() == 0 || (api.startsWith("statuses/upload") && pic == null)) {
				error(c, 10016, "miss required parameter (status or pic)");
				return true;
			}
			Map<String, String> post = s.post(me.get("id"), c.param("status"), pic, c.param("lat"), c.param("long"), null);
			record(c, "posts", post.get("id"));
			c.json(s.statusJson(post, true));
		} else if (api.equals("statuses/repost.json")) {
			Map<String, String> orig = Store.find(s.statuses, "id", c.param("id", ""));
			if (orig == null) {
				error(c, 20101, "target weibo does not exist");
				return true;
			}
			Map<String, String> post = s.post(me.get("id"), c.param("status", "转发微博"), null, null, null, orig.get("id"));
			// Any is_comment above 0 comments on the reposted status; on Sina, 2 comments on the
			// root original instead and 3 comments on both.
			if (c.intParam("is_comment", 0) > 0) {
				addComment(s, orig.get("id"), me.get("id"), c.param("status", "转发微博"));
			}
			record(c, "posts", post.get("id"));
			c.json(s.statusJson(post, true));
		} else if (api.equals("statuses/show.json")) {
			Map<String, String> st = Store.find(s.statuses, "id", c.param("id", ""));
			if (st == null) {
				error(c, 20101, "target weibo does not exist");
			} else {
				c.json(s.statusJson(st, true));
			}
		} else if (api.equals("statuses/show_batch.json")) {
			List<Object> out = new ArrayList<Object>();
			for (String id : c.param("ids", "").split(",")) {
				Map<String, String> st = Store.find(s.statuses, "id", id.trim());
				if (st != null) {
					out.add(s.statusJson(st, true));
				}
			}
			c.json(Json.obj("statuses", out));
		} else if (api.equals("statuses/user_timeline.json")) {
			// Only uid, max_id and count are read; Sina's since_id, page and screen_name
			// parameters are ignored here.
			String uid = c.param("uid", me.get("id"));
			long max = Long.parseLong(c.param("max_id", "" + Long.MAX_VALUE));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			synchronized (s) {
				for (Map<String, String> st : s.statuses) {
					if (st.get("uid").equals(uid) && Long.parseLong(st.get("id")) <= max) {
						list.add(0, st);
					}
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> st : list.subList(0, Math.min(list.size(), c.intParam("count", 20)))) {
				out.add(s.statusJson(st, true));
			}
			c.json(Json.obj("statuses", out, "total_number", list.size()));
		} else if (api.equals("comments/show.json")) {
			comments(c, s);
		} else if (api.equals("comments/create.json")) {
			Map<String, String> st = Store.find(s.statuses, "id", c.param("id", ""));
			if (st == null || c.param("comment", "").length() == 0) {
				error(c, st == null ? 20101 : 10016, st == null ? "target weibo does not exist" : "miss required parameter (comment)");
				return true;
			}
			Map<String, String> cm = addComment(s, st.get("id"), me.get("id"), c.param("comment"));
			record(c, "sina_comments", cm.get("id"));
			c.json(commentJson(s, cm));
		} else if (api.equals("users/show.json")) {
			Map<String, String> u = s.users.get(c.param("uid", me.get("id")));
			if (u == null) {
				error(c, 20003, "User does not exists");
			} else {
				c.json(s.userJson(u));
			}
		} else if (api.equals("friendships/friends.json")) {
			friends(c, s, c.param("uid", me.get("id")));
		} else if (api.equals("friendships/show.json")) {
			String a = c.param("source_id", me.get("id")), b = c.param("target_id", "");
			if (!s.users.containsKey(a) || !s.users.containsKey(b)) {
				error(c, 20003, "User does not exists");
				return true;
			}
			c.json(Json.obj("source", relation(s, a, b), "target", relation(s, b, a)));
		} else if (api.equals("friendships/create.json")) {
			Map<String, String> u = s.users.get(c.param("uid", ""));
			if (u == null) {
				error(c, 20003, "User does not exists");
				return true;
			}
			synchronized (s) {
				s.follows.add(me.get("id") + ">" + u.get("id"));
			}
			record(c, "follows", me.get("id") + ">" + u.get("id"));
			c.json(s.userJson(u));
		} else {
			error(c, 10014, "Insufficient app permissions or unknown api: " + api);
		}
		return true;
	}

	private static void record(Call c, String kind, String id) {
		Map<String, String> rec = c.flat();
		rec.put("id", id);
		StandInServer.record(kind, rec);
	}

	private static void error(Call c, int code, String message) throws Exception {
		c.json(code == 21301 || code == 21325 ? 401 : 400, Json.obj("error", message, "error_code", code,
				"request", "/" + c.rest(0)));
	}

	private static Map<String, String> addComment(Store s, String status, String uid, String text) {
		Map<String, String> cm = Store.row("id", "41" + s.newId(), "status", status, "uid", uid, "created", "" + Store.now(),
				"text", text);
		synchronized (s) {
			s.sinaComments.add(cm);
		}
		return cm;
	}

	private static Map<String, Object> commentJson(Store s, Map<String, String> cm) {
		Map<String, Object> o = Json.obj("created_at", Store.sinaDate(Long.parseLong(cm.get("created"))), "id",
				Long.valueOf(cm.get("id")), "idstr", cm.get("id"), "text", cm.get("text"),
				"source", "<a href=\"http://www.app-maker.example\" rel=\"nofollow\">手机客户端</a>",
				"user", s.userJson(s.userOrNew(cm.get("uid"))), "mid", cm.get("id"));
		Map<String, String> st = Store.find(s.statuses, "id", cm.get("status"));
		if (st != null) {
			o.put("status", s.statusJson(st, false));
		}
		return o;
	}

	/** Newest first, paged by count and page, limited by since_id and max_id. */
	private static void comments(Call c, Store s) throws Exception {
		String id = c.param("id", "");
		if (Store.find(s.statuses, "id", id) == null) {
			error(c, 20101, "target weibo does not exist");
			return;
		}
		long since = Long.parseLong(c.param("since_id", "0")), max = Long.parseLong(c.param("max_id", "" + Long.MAX_VALUE));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (s) {
			for (Map<String, String> cm : s.sinaComments) {
				long n = Long.parseLong(cm.get("id"));
				if (cm.get("status").equals(id) && n > since && n <= max) {
					list.add(0, cm);
				}
			}
		}
		int count = c.intParam("count", 50), page = Math.max(1, c.intParam("page", 1));
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * count; i < list.size() && i < page * count; i++) {
			out.add(commentJson(s, list.get(i)));
		}
		c.json(Json.obj("comments", out, "total_number", list.size()));
	}

	/** The users uid follows; next_cursor is 0 on the last page. */
	private static void friends(Call c, Store s, String uid) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (s) {
			for (String f : s.follows) {
				if (f.startsWith(uid + ">")) {
					list.add(s.userOrNew(f.substring(f.indexOf('>') + 1)));
				}
			}
		}
		int cursor = c.intParam("cursor", 0), count = c.intParam("count", 50);
		List<Object> out = new ArrayList<Object>();
		for (int i = cursor; i < list.size() && i < cursor + count; i++) {
			out.add(s.userJson(list.get(i)));
		}
		int next = cursor + count < list.size() ? cursor + count : 0;
		c.json(Json.obj("users", out, "next_cursor", next, "previous_cursor", Math.max(0, cursor - count),
				"total_number", list.size()));
	}

	private static Map<String, Object> relation(Store s, String a, String b) {
		synchronized (s) {
			return Json.obj("id", Long.valueOf(a), "screen_name", s.users.get(a).get("screen_name"), "followed_by",
					s.follows.contains(b + ">" + a), "following", s.follows.contains(a + ">" + b),
					"notifications_enabled", Boolean.FALSE);
		}
	}
}
