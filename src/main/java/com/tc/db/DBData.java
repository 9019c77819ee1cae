/*
 * Loads one site's data set from disk. The constructor pull-parses DB_ROOT/<id>/content.xml into
 * map anchors, a background collection, points of interest and routes. If tiles/metadata.json
 * exists, it first reads the tile zoom range and bounds, so the map is treated as a tiled Web
 * Mercator grid. One static instance is cached: getDBData rebuilds it when the id changes and
 * stores the id in shared preferences, so getCurrentDB can reload it after release clears the
 * cache. gps2MapPoint turns latitude/longitude into pixels, using tile math for tiled maps or an
 * affine fit through three anchors otherwise.
 */
package com.tc.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.tc.TCApplication;
import com.tc.TCUtil;
import com.tc.weibo.TCUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DBData {
	/**
	 * Marks which element is open, so the shared latitude/longitude tags reach the right object.
	 * The three values are only compared for equality, so they just need to differ from each other
	 * and from 0, which means no element is open.
	 */
	private static final int LEVEL_TRANSPORT = 17;

	private static final int LEVEL_ANCHOR = 7;

	private static final int LEVEL_POINT = 27;
	public static final String DB_ROOT = TCUtil.getTCPath() + "TT2/DB/";

	/**
	 * The one shared instance. getDBData replaces it, and release sets it to null.
	 */
	private static DBData currentDBData;

	public int id;

	public String name;

	public String timeStamp;

	public boolean isAudioSupport;

	public boolean isDoubleSupport;

	/**
	 * Set to true for every site element, whatever its attributes say.
	 */
	public boolean isLoactionSupport;

	// 地图锚点数据
	public Map map;

	// 地图背景数据
	public Collection collection;

	// 地标数据
	public ArrayList<Point> points;

	/**
	 * The distinct point type strings, in the order they are first seen.
	 */
	public ArrayList<String> poiTypes;

	/**
	 * Filled from the defaultSetOnType element's text. It stays null if the file has no such
	 * element.
	 */
	public String defaultSetOnType;

	// 路线数据
	public ArrayList<Route> routes;
	// 瓦片地图数据
	private int m_mapWidth = 0;
	/**
	 * Pixel size of the padded tile grid and its top-left tile column and row at maxzoom. Only
	 * getTileInfo fills these; they stay 0 for anchor-based maps.
	 */
	private int m_mapHeight = 0;
	private double m_baseX = 0;
	private double m_baseY = 0;
	private int maxzoom = 0, minzoom = 0;
	private JSONArray boundArray;

	/**
	 * hasReadFile makes the metadata.json existence check run once per instance. The isGisMap
	 * field is read directly by isInMap and gps2MapPoint, so it is only meaningful after
	 * isGisMap() has run, which the constructor does first.
	 */
	private boolean hasReadFile = false;
	private boolean isGisMap = false;

	public class Map {
		public int width;

		public int height;

		public ArrayList<Anchor> anchors;

		public Map(int w, int h) {
			width = w;
			height = h;
			anchors = new ArrayList<Anchor>();
		}

		/**
		 * Makes sure a usable third anchor exists for gps2MapPoint. With two anchors it adds the
		 * opposite rectangle corner: for example, (0,0, lon 116.0, lat 40.0) and (1000,800, lon
		 * 116.5, lat 39.6) give (1000,0, lon 116.5, lat 40.0). With three or more, it fills anchor
		 * 2 this way only when all its fields are zero. It reads indexes 0 and 1 (and 2 in the
		 * else branch), so fewer than two anchors throws.
		 */
		public void checkAnchor() {
			if (anchors.size() == 2) {
				Anchor anchor0 = new Anchor(anchors.get(1).x, anchors.get(0).y);
				anchor0.longitude = anchors.get(1).longitude;
				anchor0.latitude = anchors.get(0).latitude;
				anchors.add(anchor0);
			} else {
				Anchor anchor2 = anchors.get(2);
				if (anchor2.x == 0 && anchor2.y == 0 && anchor2.latitude == 0 && anchor2.longitude == 0) {
					anchor2.x = anchors.get(1).x;
					anchor2.y = anchors.get(0).y;
					anchor2.longitude = anchors.get(1).longitude;
					anchor2.latitude = anchors.get(0).latitude;
				}
			}
		}

		public class Anchor {
			public int x;

			public int y;

			public float latitude;

			public float longitude;

			public Anchor(int x, int y) {
				this.x = x;
				this.y = y;
			}
		}
	}

	// 三阶行列式
	private class Det3 {
		double a00, a01, a02;
		double a10, a11, a12;
		double a20, a21, a22;

		public Det3(double a00, double a01, double a02, double a10, double a11, double a12, double a20, double a21,
				double a22) {
			this.a00 = a00;
			this.a01 = a01;
			this.a02 = a02;
			this.a10 = a10;
			this.a11 = a11;
			this.a12 = a12;
			this.a20 = a20;
			this.a21 = a21;
			this.a22 = a22;
		}

		/**
		 * Uses the rule of Sarrus: three diagonal products minus three anti-diagonal products. The
		 * identity matrix gives 1.
		 */
		double getValue() {
			return a00 * a11 * a22 + a01 * a12 * a20 + a10 * a21 * a02 - a02 * a11 * a20 - a00 * a12 * a21 - a01 * a10
					* a22;
		}
	}

	// 地图背景数据
	public class Collection {
		public ArrayList<Item> items;

		public Transport transport;

		public Collection() {
			items = new ArrayList<Item>();
			transport = new Transport();
		}

		/**
		 * The url comes from the item element's text, not from an attribute.
		 */
		public class Item {
			public String name;

			public String icon;

			public String description;

			public String url;

			public Item(String n, String ic, String desc, String ur) {
				name = n;
				icon = ic;
				description = desc;
				url = ur;
			}
		}

		public class Transport {
			public float longitude;

			public float latitude;

			public String address;

			public String subway;

			public String bus;

			public String landmark;

			public String taxi;

			public String taxidest;

			public String taxitel;
		}
	}

	// 地标数据
	public class Point {
		public int id;

		public String title;

		public String keyword;

		public String type;

		public int level;

		public int rating;

		public int ratecount;

		public int x;

		public int y;

		public float longtitude;

		public float latitude;

		public ArrayList<Img> album;

		public ArrayList<String> urls;

		public ArrayList<Audio> audios;

		public ArrayList<TCUser> commentedFriends;

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
			album = new ArrayList<Img>();
			urls = new ArrayList<String>();
			audios = new ArrayList<Audio>();
		}

		@Override
		public boolean equals(Object o) {
			try {
				Point p = (Point) o;
				return (p != null && p.id == id);
			} catch (ClassCastException e) {
				return false;
			}
		}

		public class Img {
			public String thumbs;

			public String title;

			public String url;

			public Img(String t, String ti, String u) {
				thumbs = t;
				title = ti;
				url = u;
			}
		}

		public class Audio {
			public String name;

			public String audiodesc;

			public String audiourl;

			public Audio(String n) {
				name = n;
			}
		}
	}

	public static final String POI_TYPE_ATTRACT = "attract";

	// 路线数据
	public class Route {
		public int mode;

		public String name;

		public String description;

		public ArrayList<Content> contents;

		public Route(int m, String n) {
			mode = m;
			name = n;

			contents = new ArrayList<Content>();
		}

		public class Content {
			public int day;

			public ArrayList<Point> routePoints;

			/**
			 * Splits the comma-separated content into titles and links each title to the first
			 * point with exactly that title. "A,B" gives [A, B]. Titles with no match are dropped,
			 * and since split does not trim, a space after a comma stops a match. Empty content
			 * leaves routePoints null. It reads the outer points list, so the points must be
			 * parsed before any route content.
			 */
			public Content(int d, String content) {
				day = d;

				if (!TextUtils.isEmpty(content)) {
					routePoints = new ArrayList<DBData.Point>();

					String[] points = content.split(",");
					for (String t : points) {
						for (Point p : DBData.this.points) {
							if (p.title.equals(t)) {
								routePoints.add(p);
								break;
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 静态方法，用于读取指定文件，然后生成DBData
	 */
	public static DBData getDBData(Context context, int id) {
		// Rebuilds only when nothing is cached or the id differs. The id is persisted only after
		// construction succeeds. On any failure the cache is set to null and null is returned, so
		// the earlier instance is lost even if it was valid.
		if (currentDBData == null || currentDBData.id != id) {
			try {
				currentDBData = new DBData(id);
				SharedPreferences preferences = context.getSharedPreferences("KEY_DB_ID", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("KEY_DB_ID", id);
				editor.commit();
			} catch (Exception e) {
				currentDBData = null;
				System.err.println("DB init failed");
				e.printStackTrace();
			}
		}
		return currentDBData;
	}

	public static DBData getCurrentDB(Context context) {
		// Falls back to the persisted id, defaulting to 0. Id 0 makes the constructor throw, so
		// this returns null when no id was ever stored.
		return currentDBData == null ? getDBData(context,
				context.getSharedPreferences("KEY_DB_ID", Context.MODE_PRIVATE).getInt("KEY_DB_ID", 0)) : currentDBData;
	}

	/**
	 * Stops DBService and drops the cache. The next getCurrentDB reloads the data from the
	 * persisted id.
	 */
	public static void release(Context context) {
		context.stopService(new Intent(context, DBService.class));
		if (currentDBData != null) {
			currentDBData = null;
		}
	}

	private void release() {
	}

	/*******************************************************************************
	 * 解析content.xml
	 * 
	 * @param id
	 *            数据样本的id
	 * @throws Exception
	 */
	public DBData(int id) throws Exception {
		this.id = id;
		// The tile metadata must be read before parsing, because the map element takes its size
		// from m_mapWidth and m_mapHeight when the map is tiled.
		if (isGisMap()) {
			getTileInfo();
		}
		// Both failures surface as an exception, which getDBData catches and turns into a null
		// result.
		if (id == 0 || TextUtils.isEmpty(DB_ROOT)) {
			throw new Exception();
		}

		// The stream is closed only when parsing finishes normally; an exception leaves it open.
		InputStream in = new FileInputStream(DB_ROOT + id + "/content.xml");

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8");

		// 维护到当前解析的xml数据的路径
		int currentXmlData = 0;

		// The index counters advance on END_TAG, so child elements write into the most recently
		// added anchor, point, audio or route. This assumes children appear inside their parent
		// element.
		int anchorIndex = 0;

		int poiIndex = 0;

		int audioIndex = 0;

		int routeIndex = 0;

		// Handles the current event, then calls next(). After nextText() the parser already sits
		// on that element's END_TAG, and next() skips past it. So an element read with nextText
		// must never be one whose END_TAG the loop handles.
		while (true) {
			int event = pullParser.getEventType();
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			} else if (event == XmlPullParser.START_TAG) {
				if ("site".equals(pullParser.getName())) {
					name = pullParser.getAttributeValue(null, "name");
					timeStamp = pullParser.getAttributeValue(null, "timestamp");
					isAudioSupport = "YES".equals(pullParser.getAttributeValue(null, "audio"));
					isDoubleSupport = "YES".equals(pullParser.getAttributeValue(null, "doubled"));
					isLoactionSupport = true;
				} else if ("map".equals(pullParser.getName())) {
					// A tiled map ignores the width and height attributes and uses the padded
					// tile-grid size.
					if (isGisMap()) {
						map = new Map(m_mapWidth, m_mapHeight);
					} else {
						map = new Map(Integer.parseInt(pullParser.getAttributeValue(null, "width")),
								Integer.parseInt(pullParser.getAttributeValue(null, "height")));
					}

				} else if ("anchor".equals(pullParser.getName())) {
					// A missing or non-numeric x or y falls back to 0, because Integer.parseInt
					// throws NumberFormatException for null as well.
					int x = 0, y = 0;
					try {
						x = Integer.parseInt(pullParser.getAttributeValue(null, "x"));
						y = Integer.parseInt(pullParser.getAttributeValue(null, "y"));
					} catch (NumberFormatException e) {
					}
					// Requires the map element to come before any anchor, since map is otherwise
					// null.
					Map.Anchor anchor = map.new Anchor(x, y);
					map.anchors.add(anchor);
					currentXmlData = LEVEL_ANCHOR;
				} else if ("latitude".equals(pullParser.getName())) {
					// An unparsable value becomes 0. Outside an anchor, transport or point, the
					// value is read and then discarded.
					float l = 0;
					try {
						l = Float.parseFloat(pullParser.nextText());
					} catch (NumberFormatException e) {
					}
					if (currentXmlData == LEVEL_ANCHOR) {
						map.anchors.get(anchorIndex).latitude = l;
					} else if (currentXmlData == LEVEL_TRANSPORT) {
						collection.transport.latitude = l;
					} else if (currentXmlData == LEVEL_POINT) {
						points.get(poiIndex).latitude = l;
					}
				} else if ("longitude".equals(pullParser.getName())) {
					float l = 0;
					try {
						l = Float.parseFloat(pullParser.nextText());
					} catch (NumberFormatException e) {
					}
					if (currentXmlData == LEVEL_ANCHOR) {
						map.anchors.get(anchorIndex).longitude = l;
					} else if (currentXmlData == LEVEL_TRANSPORT) {
						collection.transport.longitude = l;
					} else if (currentXmlData == LEVEL_POINT) {
						points.get(poiIndex).longtitude = l;
					}
				} else if ("collection".equals(pullParser.getName()))// 背景信息
				{
					collection = new Collection();
				} else if ("item".equals(pullParser.getName())) {
					// nextText() must come last, because it moves the parser off the start tag and
					// the attributes are no longer readable after that.
					Collection.Item item = collection.new Item(pullParser.getAttributeValue(null, "name"),
							pullParser.getAttributeValue(null, "icon"), pullParser.getAttributeValue(null, "description"),
							pullParser.nextText());
					collection.items.add(item);
				} else if ("transport".equals(pullParser.getName())) {
					currentXmlData = LEVEL_TRANSPORT;
				} else if ("address".equals(pullParser.getName())) {
					collection.transport.address = pullParser.nextText();
				} else if ("subway".equals(pullParser.getName())) {
					collection.transport.subway = pullParser.nextText();
				} else if ("bus".equals(pullParser.getName())) {
					collection.transport.bus = pullParser.nextText();
				} else if ("landmark".equals(pullParser.getName())) {
					collection.transport.landmark = pullParser.nextText();
				} else if ("taxi".equals(pullParser.getName())) {
					collection.transport.taxi = pullParser.nextText();
				} else if ("taxidest".equals(pullParser.getName())) {
					collection.transport.taxidest = pullParser.nextText();
				} else if ("taxitel".equals(pullParser.getName())) {
					collection.transport.taxitel = pullParser.nextText();
				} else if ("points".equals(pullParser.getName())) {
					points = new ArrayList<DBData.Point>();

					poiTypes = new ArrayList<String>();
				} else if ("point".equals(pullParser.getName()))// 地点
				{
					// Unlike anchors, a point's x and y must parse; a bad value throws and aborts
					// the whole load.
					Point point = new Point(Integer.parseInt(pullParser.getAttributeValue(null, "x")),
							Integer.parseInt(pullParser.getAttributeValue(null, "y")));
					points.add(point);
					currentXmlData = LEVEL_POINT;
				} else if ("id".equals(pullParser.getName())) {
					// This and the other numeric point fields have no fallback, so malformed text
					// fails the load.
					points.get(poiIndex).id = Integer.parseInt(pullParser.nextText());
				} else if ("title".equals(pullParser.getName())) {
					points.get(poiIndex).title = pullParser.nextText();
				} else if ("keyword".equals(pullParser.getName())) {
					points.get(poiIndex).keyword = pullParser.nextText();
				} else if ("type".equals(pullParser.getName())) {
					String type = pullParser.nextText();
					points.get(poiIndex).type = type;
					// Keeps poiTypes free of duplicates while still listing every type in
					// first-seen order.
					if (!poiTypes.contains(type)) {
						poiTypes.add(type);
					}
				} else if ("level".equals(pullParser.getName())) {
					points.get(poiIndex).level = Integer.parseInt(pullParser.nextText());
				} else if ("rating".equals(pullParser.getName())) {
					points.get(poiIndex).rating = Integer.parseInt(pullParser.nextText());
				} else if ("ratecount".equals(pullParser.getName())) {
					points.get(poiIndex).ratecount = Integer.parseInt(pullParser.nextText());
				} else if ("img".equals(pullParser.getName())) {
					Point point = points.get(poiIndex);
					Point.Img img = point.new Img(pullParser.getAttributeValue(null, "thumbs"), pullParser.getAttributeValue(
							null, "title"), pullParser.nextText());
					point.album.add(img);
				} else if ("url".equals(pullParser.getName())) {
					points.get(poiIndex).urls.add(pullParser.nextText());
				} else if ("audio".equals(pullParser.getName())) {
					// The audio is added at its start tag. Its audiodesc and audiourl children
					// then reach it through audioIndex, which counts the audio elements already
					// closed within the current point.
					Point point = points.get(poiIndex);
					Point.Audio audio = point.new Audio(pullParser.getAttributeValue(null, "name"));
					point.audios.add(audio);
				} else if ("audiodesc".equals(pullParser.getName())) {
					points.get(poiIndex).audios.get(audioIndex).audiodesc = pullParser.nextText();
				} else if ("audiourl".equals(pullParser.getName())) {
					points.get(poiIndex).audios.get(audioIndex).audiourl = pullParser.nextText();
				} else if ("defaultSetOnType".equals(pullParser.getName())) {
					defaultSetOnType = pullParser.nextText();
				} else if ("routes".equals(pullParser.getName())) {
					routes = new ArrayList<DBData.Route>();
				} else if ("route".equals(pullParser.getName())) {
					Route route = new Route(Integer.parseInt(pullParser.getAttributeValue(null, "mode")),
							pullParser.getAttributeValue(null, "name"));
					routes.add(route);
				} else if ("description".equals(pullParser.getName())) {
					// Every description element goes to the current route, so the routes element
					// must already have created the list.
					routes.get(routeIndex).description = pullParser.nextText();
				} else if ("content".equals(pullParser.getName())) {
					Route route = routes.get(routeIndex);
					// The day attribute must be numeric, and the text is resolved against points
					// immediately.
					Route.Content content = route.new Content(Integer.parseInt(pullParser.getAttributeValue(null, "day")),
							pullParser.nextText());
					route.contents.add(content);
				}
			} else if (event == XmlPullParser.END_TAG) {
				if ("map".equals(pullParser.getName())) {
					// Runs after all anchors of the map are read, so checkAnchor sees the final
					// count.
					map.checkAnchor();
				} else if ("anchor".equals(pullParser.getName())) {
					currentXmlData = 0;

					anchorIndex++;
				} else if ("transport".equals(pullParser.getName())) {
					currentXmlData = 0;
				} else if ("point".equals(pullParser.getName())) {
					currentXmlData = 0;

					poiIndex++;

					// The audio index is reset here because each point has its own audio list.
					audioIndex = 0;
				} else if ("audio".equals(pullParser.getName())) {
					audioIndex++;
				} else if ("route".equals(pullParser.getName())) {
					routeIndex++;
				}
			}

			pullParser.next();
		}
		in.close();
	}

	public String getCurrentDBRoot() {
		return DB_ROOT + id + "/";
	}

	public String getTileRoot() {
		return DB_ROOT + id + "/tiles/";

	}

	public String getTileFormater() {
		// Builds a String.format pattern with three int arguments. The @2x tiles are used when the
		// smaller screen side exceeds 320; for example, 480x800 gives 480 > 320.
		return (Math.min(TCApplication.screenWidth, TCApplication.screenHeight) > 320) ? "map_%1$d_%2$d_%3$d@2x.jpg"
				: "map_%1$d_%2$d_%3$d.jpg";
	}

	/**
	 * The point is in map pixels and must lie in [0, width) x [0, height).
	 */
	public boolean isInMap(android.graphics.Point point) {
		if (isGisMap) {
			return (point.x >= 0 && point.y >= 0 && point.x < m_mapWidth && point.y < m_mapHeight);
		}
		return (point.x >= 0 && point.y >= 0 && point.x < map.width && point.y < map.height);
	}

	// 将经纬度换算成像素坐标
	public android.graphics.Point gps2MapPoint(double latitude, double longitude) {

		if (isGisMap) {
			// Tile map: the fractional tile column/row at maxzoom, minus the grid origin, times
			// 256 pixels per tile.
			double l = getTileNumberX(maxzoom, longitude) - m_baseX;
			double t = getTileNumberY(maxzoom, latitude) - m_baseY;
			return new android.graphics.Point((int) (256 * l), (int) (256 * t));
		}
		// Anchor map: it solves x = a*lon + b*lat + c and y = d*lon + e*lat + f through the three
		// anchors by Cramer's rule. D uses the columns [lon, lat, 1], and each Dx/Dy replaces one
		// column with the anchor x or y values. With anchors (lon 0, lat 0)->x 0, (1,0)->x 100 and
		// (0,1)->x 0, D = 1, a = 100 and b = c = 0, so lon 0.5 maps to x 50. Anchors that are
		// collinear in lon/lat make D zero.
		Det3 D = new Det3(map.anchors.get(0).longitude, map.anchors.get(0).latitude, 1, map.anchors.get(1).longitude,
				map.anchors.get(1).latitude, 1, map.anchors.get(2).longitude, map.anchors.get(2).latitude, 1);
		Det3 Dx0 = new Det3(map.anchors.get(0).x, map.anchors.get(0).latitude, 1, map.anchors.get(1).x,
				map.anchors.get(1).latitude, 1, map.anchors.get(2).x, map.anchors.get(2).latitude, 1);
		Det3 Dx1 = new Det3(map.anchors.get(0).longitude, map.anchors.get(0).x, 1, map.anchors.get(1).longitude,
				map.anchors.get(1).x, 1, map.anchors.get(2).longitude, map.anchors.get(2).x, 1);
		Det3 Dx2 = new Det3(map.anchors.get(0).longitude, map.anchors.get(0).latitude, map.anchors.get(0).x,
				map.anchors.get(1).longitude, map.anchors.get(1).latitude, map.anchors.get(1).x, map.anchors.get(2).longitude,
				map.anchors.get(2).latitude, map.anchors.get(2).x);

		Det3 Dy0 = new Det3(map.anchors.get(0).y, map.anchors.get(0).latitude, 1, map.anchors.get(1).y,
				map.anchors.get(1).latitude, 1, map.anchors.get(2).y, map.anchors.get(2).latitude, 1);
		Det3 Dy1 = new Det3(map.anchors.get(0).longitude, map.anchors.get(0).y, 1, map.anchors.get(1).longitude,
				map.anchors.get(1).y, 1, map.anchors.get(2).longitude, map.anchors.get(2).y, 1);
		Det3 Dy2 = new Det3(map.anchors.get(0).longitude, map.anchors.get(0).latitude, map.anchors.get(0).y,
				map.anchors.get(1).longitude, map.anchors.get(1).latitude, map.anchors.get(1).y, map.anchors.get(2).longitude,
				map.anchors.get(2).latitude, map.anchors.get(2).y);
		double a = Dx0.getValue() / D.getValue();
		double b = Dx1.getValue() / D.getValue();
		double c = Dx2.getValue() / D.getValue();
		double d = Dy0.getValue() / D.getValue();
		double e = Dy1.getValue() / D.getValue();
		double f = Dy2.getValue() / D.getValue();

		// The cast to int truncates toward zero.
		return new android.graphics.Point((int) (a * longitude + b * latitude + c), (int) (d * longitude + e * latitude + f));
	}

	/**
	 * Reads an HTML file relative to the data set root and strips its markup. It returns the text
	 * before the first blank line, or the whole text if there is none.
	 */
	public String getFirstChapter(String htmlPath) {
		String html = TCUtil.file2String(getCurrentDBRoot() + htmlPath);
		Spanned spanned = Html.fromHtml(html);

		return spanned.toString().split("\n\n")[0];
	}

	/**
	 * Tiled maps are recognised only by the presence of tiles/metadata.json.
	 */
	public boolean isGisMap() {
		if (!hasReadFile) {
			hasReadFile = true;
			File file = new File(getTileRoot() + "/metadata.json");
			if (file.exists()) {
				isGisMap = true;
			} else {
				isGisMap = false;
			}
		}
		return isGisMap;
	}

	/**
	 * The bounds array is read as [left, top, right, bottom]. Every getter needs getTileInfo to
	 * have set boundArray.
	 */
	public double getLeftBound() throws JSONException {
		return boundArray.getDouble(0);
	}

	public double getRightBound() throws JSONException {
		return boundArray.getDouble(2);

	}

	public double getTopBound() throws JSONException {
		return boundArray.getDouble(1);

	}

	public double getBottomBound() throws JSONException {
		return boundArray.getDouble(3);

	}

	/**
	 * Rounds the left tile column down to a multiple of four, so column 13 gives 12.
	 */
	public int getStartCol(int maxzoom) throws JSONException {
		double l = getLeftBound();
		int col = (int) Math.floor(getTileNumberX(maxzoom, l));
		return col - col % 4;
	}

	public int getEndCol(int maxzoom) throws JSONException {
		double l = getRightBound();
		int col = (int) Math.floor(getTileNumberX(maxzoom, l));
		// Rounds up to the last column of its group of four: 13 gives 13 + (4 - 14 % 4) % 4 = 15,
		// while 15 stays 15. With a start of 12 this spans four columns, which is 1024 pixels.
		return col + (4 - (col + 1) % 4) % 4;
	}

	/**
	 * Tile rows grow southward, so the top bound gives the first row.
	 */
	public int getStartRow(int maxzoom) throws JSONException {
		double l = getTopBound();
		int row = (int) Math.floor(getTileNumberY(maxzoom, l));
		return row - row % 4;
	}

	public int getEndRow(int maxzoom) throws JSONException {
		double l = getBottomBound();
		int row = (int) Math.floor(getTileNumberY(maxzoom, l));

		return row + (4 - (row + 1) % 4) % 4;
	}

	/**
	 * Gives the pixel offset of the bounds' top-left corner inside the padded grid. A tile x of
	 * 13.25 with start column 12 gives x = 1.25 * 256 = 320. Any exception is swallowed and
	 * returns (0, 0).
	 */
	public android.graphics.Point getLeftLimit() {
		android.graphics.Point point = new android.graphics.Point();
		try {
			double t = getTopBound();
			double y0 = getTileNumberY(maxzoom, t);
			Log.i("", "getleftlimit y0" + y0 + " topbound  " + t);
			double l = getLeftBound();
			double x0 = getTileNumberX(maxzoom, l);
			point.x = (int) ((x0 - getStartCol(maxzoom)) * 256);
			point.y = (int) ((y0 - getStartRow(maxzoom)) * 256);
			Log.i("", "getleftlimit returned" + point.x + ":" + point.y + " y0" + y0 + " startrow " + getStartRow(maxzoom));
		} catch (Exception e) {

		}
		return point;
	}

	/**
	 * Gives the pixel size of the bounds themselves at maxzoom, without the padding. The bottom
	 * bound has the larger tile y, so y0 - y1 is positive. Failures yield (0, 0).
	 */
	public android.graphics.Point getRealSize() {
		android.graphics.Point point = new android.graphics.Point();
		try {

			double b = getBottomBound();
			double y0 = getTileNumberY(maxzoom, b);
			double t = getTopBound();
			double y1 = getTileNumberY(maxzoom, t);
			double l = getLeftBound();
			double x0 = getTileNumberX(maxzoom, l);
			double r = getRightBound();
			double x1 = getTileNumberX(maxzoom, r);

			point.x = (int) ((x1 - x0) * 256);
			point.y = (int) ((y0 - y1) * 256);
		} catch (Exception e) {

		}
		return point;
	}

	/**
	 * Reads the whole file in one call, sized by available(). The zoom values are JSON strings
	 * parsed as ints. boundArray must be set before the column and row getters run. On failure the
	 * exception is only logged; fields set before the failing step keep their values, and the rest
	 * stay 0.
	 */
	private void getTileInfo() {
		try {
			InputStream is = new FileInputStream(getTileRoot() + "/metadata.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String json = new String(buffer, "utf-8");
			JSONObject obj = new JSONObject(json);
			maxzoom = Integer.parseInt(obj.getString("maxzoom"));
			minzoom = Integer.parseInt(obj.getString("minzoom"));
			boundArray = obj.getJSONArray("bounds");
			m_mapWidth = (getEndCol(maxzoom) - getStartCol(maxzoom) + 1) * 256;
			m_mapHeight = (getEndRow(maxzoom) - getStartRow(maxzoom) + 1) * 256;
			m_baseX = getStartCol(maxzoom);
			m_baseY = getStartRow(maxzoom);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("", "========baseexception=======:");
		}
	}

	/**
	 * Converts degrees to radians, the same as Math.toRadians.
	 */
	private static double toRadians(double angdeg) {
		return angdeg / 180.0 * Math.PI;
	}

	public static double getPowZoom(float zoom) {
		// For non-negative zooms within 0.001 of an integer, it returns an exact power of two by
		// shifting, so 3.0005 yields 8. Other zooms use Math.pow.
		if (zoom >= 0 && zoom - Math.floor(zoom) < 0.001f) {
			int a = 1 << ((int) zoom);
			return (double) a;
		} else
			return Math.pow(2, zoom);
	}

	public static double checkLongitude(double longitude) {
		// Wraps the value into [-180, 180] in steps of 360, so 190 becomes -170.
		while (longitude < -180 || longitude > 180) {
			if (longitude < 0)
				longitude += 360;
			else
				longitude -= 360;
		}
		return longitude;
	}

	public static double checkLatitude(double latitude) {
		// Wraps the value in steps of 180 (100 becomes -80), then clamps it to ±85.0511, the Web
		// Mercator latitude limit.
		while (latitude < -90 || latitude > 90) {
			if (latitude < 0)
				latitude += 180;
			else
				latitude -= 180;
		}
		if (latitude < -85.0511) {
			latitude = -85.0511;
		} else if (latitude > 85.0511) {
			latitude = 85.0511;
		}
		return latitude;
	}

	public int getMaxZoom() {
		return maxzoom;
	}

	public int getMinZoom() {
		return minzoom;
	}

	public JSONArray getTileBounds() {
		return boundArray;
	}

	/**
	 * Returns the fractional tile column at the given zoom: ((lon + 180) / 360) * 2^zoom. Zoom 2
	 * with lon 0 gives 2.0. Exactly 180 returns 2^zoom - 1, the last column, instead of 2^zoom.
	 */
	public static double getTileNumberX(float zoom, double longitude) {
		if (longitude == 180) {
			return getPowZoom(zoom) - 1;
		}
		longitude = checkLongitude(longitude);
		double x = ((longitude + 180) / 360.0) * getPowZoom(zoom);
		return x;
	}

	/**
	 * Web Mercator row: (1 - ln(tan φ + sec φ) / π) / 2 * 2^zoom. Latitude 0 gives ln 1 = 0, which
	 * is 2.0 at zoom 2. If the log is infinite or NaN, it is recomputed at ±89.9 degrees with the
	 * input's sign.
	 */
	public static double getTileNumberY(float zoom, double latitude) {
		latitude = checkLatitude(latitude);
		double f = Math.cos(toRadians(latitude));
		double e1 = Math.tan(toRadians(latitude));
		double intermediate = Math.log(e1 + 1.0 / f);
		if (Double.isInfinite(intermediate) || Double.isNaN(intermediate)) {
			double sign = latitude < 0 ? -89.9 : 89.9;
			e1 = Math.tan(toRadians(sign));
			double f2 = Math.cos(toRadians(sign));
			intermediate = Math.log(e1 + 1.0 / f2);
		}

		double y = (1.0 - intermediate / Math.PI) / 2.0 * getPowZoom(zoom);

		return y;
	}

}
