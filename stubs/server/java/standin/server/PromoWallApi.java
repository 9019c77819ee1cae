package standin.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the app wall of the promotion component's ad service (host
 * ad.promo.example, path /wall/): the list of promoted apps, their icons by package name, and the
 * click reports, which are recorded as "promo-clicks" (one record per click: app, index). The
 * list is data/promo/wall.tsv joined with the ad catalogue data/promo/ad/apps.tsv for the names;
 * its APK addresses and icons are the catalogue's files, which PromoAdApi serves with Range.
 */
final class PromoWallApi implements Handler {

	private static final String AD = "http://" + PromoAdApi.HOST + "/ad/";

	@Override
	public boolean handle(Call c) throws Exception {
		if (!PromoAdApi.HOST.equals(c.host) || !c.at("wall")) {
			return false;
		}
		File dir = new File(Store.current.dir, "promo");
		if (c.at("wall", "apps")) {
			c.json(Json.obj("status", 0, "apps", apps(dir)));
		} else if (c.at("wall", "report")) {
			// "id,index;id,index...": pieces that do not read so are left out
			for (String click : c.param("report", "").split(";")) {
				if (click.matches("-?\\d+,-?\\d+")) {
					Map<String, String> what = new LinkedHashMap<String, String>();
					what.put("app", click.split(",")[0]);
					what.put("index", click.split(",")[1]);
					StandInServer.record("promo-clicks", what);
				}
			}
			c.json(Json.obj("status", 0));
		} else if (c.parts.size() == 3 && c.at("wall", "icon")) {
			String pkg = c.parts.get(2).replaceAll("\\.png$", "");
			for (Map<String, String> row : Store.table(dir, "wall")) {
				File f = new File(dir, "ad/icon/" + row.get("id") + ".png");
				if (row.get("package").equals(pkg) && f.isFile()) {
					c.bytes("image/png", Files.readAllBytes(f.toPath()));
					return true;
				}
			}
			c.notFound();
		} else {
			return false;
		}
		return true;
	}

	private static List<Object> apps(File dir) throws Exception {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Map<String, String> app : Store.table(dir, "ad/apps")) {
			names.put(app.get("id"), app.get("name"));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : Store.table(dir, "wall")) {
			String id = row.get("id");
			boolean link = row.get("type").equals("2");
			list.add(Json.obj("id", Integer.parseInt(id), "type", Integer.parseInt(row.get("type")), "code", id,
					"folder", Integer.parseInt(id), "name", names.containsKey(id) ? names.get(id) : row.get("name"),
					"displayName", row.get("display"), "package", row.get("package"),
					"url", link ? row.get("link") : AD + "apk/" + id + ".apk"));
		}
		return list;
	}
}
