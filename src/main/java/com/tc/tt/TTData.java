/*
 * Keeps a local SQLite copy of tour-guide data under TT_ROOT and serves guides, areas, POIs,
 * albums and guidebooks from it through one shared instance. checkData runs first on a background
 * task: it copies the bundled database out of the assets when it is absent or older than the app
 * version, then applies any pending update.sql script. Every query method opens the database,
 * reads a cursor into plain objects and closes it again, so no connection is held between calls.
 * Guides are cached in allGuides, and the inner classes reach back through getInstance for
 * lookups. setContext must be called before any of this, because each database and asset call goes
 * through appContext.
 */
package com.tc.tt;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.widget.Toast;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tc.TCStatusListener;
import com.tc.TCUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TTData {
    public static final String TT_ROOT = TCUtil.getTCPath() + "TT2/";
    public static final String TT_USER_DB_PATH = TT_ROOT + "user";
    /**
     * 30 days in milliseconds, 2,592,000,000. The long suffix on the last factor makes the final
     * multiplication long, which matters because the value is above the int maximum of
     * 2,147,483,647.
     */
    private static final long ONE_MONTH = 30 * 24 * 60 * 60 * 1000l;

    private static TTData instance = null;
    /**
     * Lazily filled cache of every guide, replaced by resetData so the next getAllGuides reloads
     * it.
     */
    private ArrayList<TTGuide> allGuides = null;

    private Context appContext = null;
    /**
     * Path of the working database that checkData copies from the asset of the same file name.
     */
    private static String dbname = TT_ROOT + "data.sqlite";
    /**
     * Text file holding the major.minor app version that the current database copy was made for.
     */
    private static String dbversion = TT_ROOT + "dbversion";

    /**
     * Colour applied to the names of guides updated within ONE_MONTH in TTArea.areaDetail.
     */
    private static final int ONE_MONTH_COLOR = Color.parseColor("#278CDA");

    /**
     * Creating the singleton makes sure the data directory exists before any file under TT_ROOT is
     * written.
     */
    private TTData() {
        TCUtil.mkDir(TT_ROOT);
        allGuides = new ArrayList<TTGuide>();
    }

    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * Prepares the database on a background task and reports to listener when done. The decision
     * is made in onPreExecute on the calling thread, the copy or a short pause happens in
     * doInBackground, and execUpdate always runs afterwards, so a pending update script is applied
     * on top of whatever copy is in place.
     */
    public void checkData(final TCStatusListener listener) {
        new AsyncTask<Void, Void, Void>() {
            AssetManager assetManager;
            // True when the existing copy can be kept, so the background step only waits instead
            // of copying.
            boolean isJustSleep;

            @Override
            protected void onPreExecute() {
                junit.framework.Assert.assertEquals(true, appContext != null);

                assetManager = appContext.getAssets();
                junit.framework.Assert.assertEquals(true, assetManager != null);

                isJustSleep = true;
                // A missing database or version file always forces a fresh copy.
                if (!TCUtil.isFileExist(dbname)
                        || !TCUtil.isFileExist(dbversion)) {
                    isJustSleep = false;
                }
                else
                {
                    // re-initialize the data when the stored version is older than the app version
                    try {
                        // Only the first line of the version file is read and parsed as the stored
                        // version.
                        FileInputStream is = new FileInputStream(dbversion);
                        BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
                        String dbVersionNum = bfr.readLine();
                        bfr.close();

                        Float fVersion = Float.parseFloat(dbVersionNum);

                        PackageManager pm = appContext.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
                        // Keeps only the first two dot-separated parts of versionName, so "2.3.1"
                        // becomes "2.3" and parses to 2.3; a name without dots such as "3" stays
                        // "3".
                        String[] verArr = info.versionName.split("\\.");
                        String appVersionName = verArr[0] + (verArr.length > 1 ? "." +  verArr[1] : "");
                        Float fCurrentVersion = Float.parseFloat(appVersionName);

                        // With a stored "2.2" and an app at "2.3" the copy is refreshed; an equal
                        // or newer stored version keeps the existing data. If reading the file or
                        // looking up the package fails, isJustSleep stays true and the old copy is
                        // kept.
                        if(fVersion < fCurrentVersion)
                        {
                            isJustSleep = false;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // The toast is shown only when a copy will actually be made.
                if(!isJustSleep) {
                    Toast.makeText(appContext, "正在初始化数据，请稍候", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                if (isJustSleep) {
                    try {
                        // Keeps the start-up step from finishing instantly when nothing has to be
                        // copied.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        PackageManager pm = appContext.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
                        String[] verArr = info.versionName.split("\\.");
                        String appVersionName = verArr[0] + (verArr.length > 1 ? "." +  verArr[1] : "");

                        // The version file is written before the asset is copied. It uses the same
                        // two-part version as the comparison in onPreExecute, so the next run sees
                        // them as equal.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(dbversion));
                        writer.write(appVersionName);
                        writer.close();

                        TCUtil.inputStream2File(assetManager
                                .open("data.sqlite"), dbname);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not a copy was made, so an update.sql left under TT_ROOT is
                // applied on this start.
                execUpdate();

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // The listener always receives true with a null second argument, whichever branch
                // ran.
                if (listener != null) {
                    listener.onTCStatus(true, null);
                }
            }
        }.execute();
    }

    /**
     * Returns the shared cached list and loads it on first use. If the Guides query yields no
     * rows, the list stays empty and every call queries again.
     */
    public ArrayList<TTGuide> getAllGuides() {

        if (allGuides.size() < 1) {
            loadAllGuides();
        }

        return allGuides;
    }

    /**
     * Linear search over the cached guides, returning null when no guide has that id.
     */
    public TTGuide getGuideById(int guideId) {
        TTGuide guide = null;
        ArrayList<TTGuide> ttg = getAllGuides();
        for (TTGuide g : ttg) {
            if (g.id == guideId) {
                guide = g;
                break;
            }
        }

        return guide;
    }

    /**
     * Appends to allGuides without clearing it, so it relies on getAllGuides or resetData to start
     * from an empty list.
     */
    public void loadAllGuides() {
        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);
        // The join adds the areaName, areaInitial and areaPriority aliases that
        // TTGuide.readGuideFromCursor reads. Rows are ordered by area initial, then area name,
        // then ascending guide priority.
        String querySql = "select g.*, a.areaname as areaName, a.areainitial as areaInitial, a.priority as areaPriority from Guides g inner join Areas a on g.areaid=a.id order by a.areainitial asc, a.areaname asc, g.priority";
        Cursor cursor = sqliteDB.rawQuery(querySql, null);

        while (cursor.moveToNext()) {
            TTGuide guide = new TTGuide();
            guide.readGuideFromCursor(cursor);

            allGuides.add(guide);
        }

        cursor.close();

        sqliteDB.close();
    }

    /**
     * Maps each guide id, as a decimal string, to one thumbnail URL taken from that guide's
     * albums.
     */
    public Map<String, String> loadAlbumUrl(ArrayList<TTGuide> guides) {
        Map<String, String> map = new HashMap<String, String>();

        int[] idArr = new int[guides.size()];
        int index = 0;
        for (TTGuide ttGuide : guides) {
            idArr[index++] = ttGuide.id;
        }

        // Joins the ids with commas, so guides 3, 7 and 9 give "3,7,9" for the IN list.
        StringBuilder sb= new StringBuilder();
        for (int i= 0; i < idArr.length; i++)
            if (i != idArr.length - 1)
                sb.append(idArr[i]).append(",");
            else
                sb.append(idArr[i]);
        String idstr = sb.toString();
        String albumSql = String.format("select * from Albums where guideid in (%s) order by priority desc", idstr);
        // Local copy of the same path as the static dbname, which it shadows here.
        String dbname = TT_ROOT + "data.sqlite";
        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);
        Cursor cursor = sqliteDB.rawQuery(albumSql, null);

        while (cursor.moveToNext()) {
            TTAlbum album = new TTAlbum();
            album.guideid = cursor.getInt(cursor.getColumnIndex("guideid"));
            album.thumburl = cursor.getString(cursor.getColumnIndex("thumburl"));
            // Rows arrive in descending priority, so keeping only the first URL per guide leaves
            // the highest-priority album's thumbnail. Guides without albums get no key.
            if(map.get(String.format("%d", album.guideid)) == null) {
                map.put(String.format("%d", album.guideid), album.thumburl);
            }
        }

        cursor.close();

        sqliteDB.close();
        return map;
    }

    /**
     * Swapping in a new empty list makes the next getAllGuides reload from the database. Lists
     * already handed out keep their old contents.
     */
    public void resetData() {
        synchronized (allGuides) {
            allGuides = null;
            allGuides = new ArrayList<TTGuide>();
        }
    }

    /**
     * Lists POIs with their guide name, filtered by guide id, by a name pattern, or by both. The
     * assertion requires at least one of the two, since the SQL ends in "where" and needs a
     * condition after it.
     */
    public ArrayList<TTGuidePoi> getGuidePois(int guideId, String filterName) {
        junit.framework.Assert.assertEquals(true, guideId > 0
                || (filterName != null && filterName.trim() != ""));
        ArrayList<TTGuidePoi> allPois = new ArrayList<TTGuidePoi>();
        String querySql = "select poi.*, guide.name as guidename from POIs poi inner join Guides guide on poi.guideid=guide.id where ";
        String[] queryArgs = null;
        if (guideId > 0) {
            // With guideId 5 the clause becomes "poi.guideid=5", and a name filter then adds " and
            // poi.poiname like ?".
            querySql = querySql + "poi.guideid=" + guideId;
        }

        if (filterName != null && filterName.trim() != "") {
            querySql = querySql + (guideId > 0 ? " and " : "")
                    + " poi.poiname like ?";
            // The filter is bound as a parameter and wrapped in % wildcards, so "lake" matches any
            // poiname containing "lake".
            queryArgs = new String[]{"%" + filterName + "%"};
        }

        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);

        Cursor cursor = sqliteDB.rawQuery(querySql, queryArgs);

        while (cursor.moveToNext()) {
            TTGuidePoi poi = new TTGuidePoi();
            poi.id = cursor.getInt(cursor.getColumnIndex("id"));
            poi.poiName = cursor.getString(cursor.getColumnIndex("poiname"));
            poi.guideId = cursor.getInt(cursor.getColumnIndex("guideid"));
            poi.guideName = cursor.getString(cursor.getColumnIndex("guidename"));

            allPois.add(poi);
        }

        cursor.close();

        sqliteDB.close();

        return allPois;

    }

    /**
     * Returns all areas ordered by initial. Each TTArea constructor reads the guide cache, so the
     * first call also loads every guide.
     */
    public ArrayList<TTArea> getAllArea() {
        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);
        Cursor cursor = sqliteDB.rawQuery(
                "select * from areas order by areainitial asc", null);

        ArrayList<TTArea> areas = new ArrayList<TTArea>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
            String areainitial = cursor.getString(cursor.getColumnIndex("areainitial"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));

            areas.add(new TTArea(id, areaname, areainitial, priority));
        }

        cursor.close();

        sqliteDB.close();

        return areas;
    }

    /**
     * Returns null when no area has that id. If several rows matched, the last one read would be
     * returned.
     */
    public TTArea getAreaById(int aid) {
        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);
        Cursor cursor = sqliteDB.rawQuery(
                "select * from areas where id = " + aid, null);
        TTArea tarea = null;

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
            String areainitial = cursor.getString(cursor.getColumnIndex("areainitial"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));

            tarea = new TTArea(id, areaname, areainitial, priority);
        }

        cursor.close();

        sqliteDB.close();

        return tarea;
    }

    /**
     * Looks for guidebooks in an XML file first: a per-guide path for positive ids, otherwise the
     * recommended set. It falls back to the guidebooks table only when the XML gives nothing.
     */
    public ArrayList<TTGuideBook> getGuideBooks(int guideId, int guidebookId) {
        ArrayList<TTGuideBook> guidebooks = new ArrayList<TTGuideBook>();

        if (guideId > 0) {
            String xml = "DB/" + guideId + "/guidebooks/" + "guidebooks.xml";
            parseXmlGuidebooks(guidebooks, xml);
        } else {
            String xml = "recmd/guidebooks/" + "guidebooks.xml";
            parseXmlGuidebooks(guidebooks, xml);
        }

        if (guidebooks.isEmpty()) {
            // With guideId 0 the fallback queries rows whose guideid is 0.
            readDBGuidebooks(guidebooks, guideId);
        }

        return guidebooks;
    }

    /**
     * Builds full guidebooks from the table, including url, priority and cover fields, ordered by
     * descending priority. These entries carry no items.
     */
    private void readDBGuidebooks(ArrayList<TTGuideBook> guidebooks, int guideId) {
        String querySql = "select * from guidebooks where " + "guideid=" + guideId + " order by priority desc";

        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);

        Cursor cursor = sqliteDB.rawQuery(querySql, null);

        while (cursor.moveToNext()) {
            TTGuideBook guidebook = new TTGuideBook(cursor.getInt(cursor.getColumnIndex("id"))
                    , cursor.getInt(cursor.getColumnIndex("guideid"))
                    , cursor.getString(cursor.getColumnIndex("icon"))
                    , cursor.getString(cursor.getColumnIndex("title"))
                    , cursor.getString(cursor.getColumnIndex("url"))
                    , cursor.getInt(cursor.getColumnIndex("priority"))
                    , cursor.getString(cursor.getColumnIndex("coverIcon"))
                    , cursor.getString(cursor.getColumnIndex("coverImage"))
                    , cursor.getInt(cursor.getColumnIndex("coverPriority")));

            guidebooks.add(guidebook);
        }

        cursor.close();

        sqliteDB.close();
    }

    /**
     * Fills guidebooks from a pull-parsed XML stream and adds nothing when the stream is null.
     * Books made here keep only id, icon and title; the other fields are zero or null.
     */
    private void parseXmlGuidebooks(ArrayList<TTGuideBook> guidebooks, String xml) {
        try {
            AssetManager assetManager = appContext.getAssets();
            InputStream is = TCUtil.getAssetSdcardInputStream(assetManager, TT_ROOT, xml);
            if (is != null) {
                XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
                TTGuideBook guidebook = null;
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Each guidebook start tag starts a new book, and later item tags
                            // attach to it until the next guidebook tag.
                            if ("guidebook".equals(parser.getName())) {
                                guidebook = new TTGuideBook(Integer.parseInt(parser.getAttributeValue(null, "id")),
                                        0,
                                        parser.getAttributeValue(null, "icon"),
                                        parser.getAttributeValue(null, "title"),
                                        null, 0, null, null, 0
                                );
                                guidebooks.add(guidebook);
                            } else if ("item".equals(parser.getName())) {
                                // An item before any guidebook tag makes requireNonNull throw a
                                // NullPointerException, and a missing or non-numeric id or
                                // segment_id throws NumberFormatException. Neither is among the
                                // exceptions caught below.
                                TTGuideBook.TTGuideBookItem item = Objects.requireNonNull(guidebook).new TTGuideBookItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
                                        parser.getAttributeValue(null, "type"),
                                        parser.getAttributeValue(null, "title"),
                                        parser.getAttributeValue(null, "image"),
                                        Integer.parseInt(parser.getAttributeValue(null, "segment_id")),
                                        parser.getAttributeValue(null, "text")
                                );
                                guidebook.ttGuideBookItems.add(item);
                            }
                            break;
                    }
                    // Advancing at the end of each pass covers every event type, including the
                    // ones the switch ignores.
                    parser.next();
                }
                is.close();
            }
        } catch (FileNotFoundException e) {
            // After a failure partway through, the books parsed so far stay in the list, so
            // getGuideBooks sees it as non-empty and skips the database fallback.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every album of one guide in descending priority. TTGuide.getGuideAlbums caches the
     * result.
     */
    public  ArrayList<TTAlbum> getGuideAlbums(int guideId) {
        ArrayList<TTAlbum> albums = new ArrayList<TTAlbum>();

        String querySql = "select * from albums where "
                + "guideid=" + guideId + " ORDER BY priority DESC";

        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);

        Cursor cursor = sqliteDB.rawQuery(querySql, null);

        while (cursor.moveToNext()) {
            TTAlbum album = new TTAlbum();

            album.id = cursor.getInt(cursor.getColumnIndex("id"));
            album.guideid = cursor.getInt(cursor.getColumnIndex("guideid"));
            album.imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));
            album.thumburl = cursor.getString(cursor.getColumnIndex("thumburl"));
            album.description = cursor.getString(cursor.getColumnIndex("description"));
            album.priority = cursor.getInt(cursor.getColumnIndex("priority"));

            albums.add(album);
        }

        cursor.close();

        sqliteDB.close();

        return albums;
    }

    /**
     * Writes the guide's counters, total size and latestVersion back to its row, matched by id.
     * Other columns and the cached guide list are left as they are.
     */
    public void updateGuideQuotas(TTGuide guide) {
        ContentValues cv = new ContentValues();
        cv.put("avgmark", guide.avgmark);
        cv.put("favcount", guide.favcount);
        cv.put("cmtcount", guide.cmtcount);
        cv.put("checkincount", guide.checkincount);
        cv.put("sharecount", guide.sharecount);
        cv.put("totalbyte", guide.totalbyte);
        cv.put("latestVersion", guide.latestVersion);

        SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname,
                Context.MODE_PRIVATE, null);

        sqliteDB.update("guides", cv, "id=?", new String[]{"" + guide.id});

        sqliteDB.close();
    }

    /**
     * Area entry whose constructor also derives a display summary of its guides. As an inner class
     * it needs a TTData instance and reads the shared guide cache.
     */
    public class TTArea {
        public int id;
        public String areaname;
        public String areainitial;
        public int priority;
        public CharSequence areaDetail;
        public int guidesCount = 0;

        public TTArea(int id, String areaname, String areainitial,
                      int priority) {
            this.id = id;
            this.areaname = areaname;
            this.areainitial = areainitial;
            this.priority = priority;

            // Guides arrive newest first, so the recently updated ones form a prefix of the joined
            // names.
            ArrayList<TTGuide> guides = getAreaGuides();
            StringBuilder sbString = new StringBuilder();
            int index = 0;
            for (TTGuide ttGuide : guides) {
                sbString.append(ttGuide.name);
                sbString.append("，");
                // index ends up just after the separator of the last guide updated within
                // ONE_MONTH. For A (10 days old) and B (5 months old), sbString is "A，B，" and
                // index is 2.
                if (System.currentTimeMillis() - ttGuide.guideupdate.getTime() < ONE_MONTH) {
                    index = sbString.length();
                }
            }
            // When every guide is recent, index equals the full length and would overrun the text
            // once the trailing separator is dropped. For "A，B，" index goes from 4 to 3, matching
            // "A，B". With no guides both values are 0, index becomes -1, and no span is set.
            if (index == sbString.length())
                index--;

            String strGuides = "";
            if (sbString.length() > 0)
                strGuides = sbString.substring(0, sbString.length() - 1);

            SpannableStringBuilder builder = new SpannableStringBuilder(strGuides);
            // Colours the recent prefix, such as "A，" in the example above. If no guide is recent,
            // index stays 0 and the text has no colour.
            if (index > 0) {
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(ONE_MONTH_COLOR);
                builder.setSpan(blueSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            this.areaDetail = builder;

            guidesCount = guides.size();
        }

        /**
         * Filters the cached guides to this area and sorts them by guideupdate, newest first. The
         * comparator returns 1 when lhs is older.
         */
        private ArrayList<TTGuide> getAreaGuides() {
            ArrayList<TTGuide> guides = new ArrayList<TTGuide>();

            ArrayList<TTGuide> allGuides = getAllGuides();
            for (TTGuide g : allGuides) {
                if (g.areaid == this.id) {
                    guides.add(g);
                }
            }

            Collections.sort(guides, new Comparator<TTGuide>() {

                @Override
                public int compare(TTGuide lhs, TTGuide rhs) {
                    return lhs.guideupdate.before(rhs.guideupdate)
                            ? 1
                            : (lhs.guideupdate.after(rhs.guideupdate) ? -1 : 0);
                }
            });

            return guides;
        }
    }

    /**
     * One guide row. Its detail lists are loaded on first request and kept on the object.
     */
    public class TTGuide {
        public int id;
        public Date timestamp;
        public int latestVersion;
        public Date guideupdate;
        public float price;
        public String unit;
        public String icon;
        public Boolean hasaudio;
        public String name;
        public String category;
        public String summary;
        public String detail;
        public float avgmark;
        public int favcount;
        public int cmtcount;
        public int checkincount;
        public int sharecount;
        public double la;
        public double lo;
        public int areaid;
        public String areaName;
        public String areaInitial;
        public int totalbyte;
        public String recmdseason;
        public String recmdfestival;
        public String spendtime;
        public String parprice;
        public String parpricenote;
        public String opentime;
        public String opentimenote;
        public String address;
        public String alsolike;
        public int priority;
        public String subway;
        public String bus;
        public int areaPriority;
        public int cityId;
        public String cityName;
        public double distance;
        public boolean hasCheckedQuotas;

        private ArrayList<TTGuideBook> guideBooks;
        private ArrayList<TTAlbum> guideAlbum;
        private GeoPoint baiduGeoPoint;

        public TTGuide() {}

        /**
         * Converts the stored la/lo to microdegrees, so 39.9 becomes 39900000, then converts from
         * GCJ to Baidu coordinates once and caches the result.
         */
        public GeoPoint getBaiduGeoPoint() {
            if (baiduGeoPoint == null) {
                GeoPoint point = new GeoPoint((int) (la * 1E6), (int) (lo * 1E6));
                baiduGeoPoint = CoordinateConvert.fromGcjToBaidu(point);
            }
            return baiduGeoPoint;
        }

        /**
         * The cursor must be positioned on a row that has the Guides columns plus the area aliases
         * produced by loadAllGuides.
         */
        public void readGuideFromCursor(Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            // timestamp and guideupdate are stored as seconds and multiplied by 1000 to get the
            // milliseconds Date expects.
            timestamp = new Date(cursor.getLong(cursor.getColumnIndex("timestamp")) * 1000);
            latestVersion = cursor.getInt(cursor.getColumnIndex("latestVersion"));
            guideupdate = new Date(cursor.getLong(cursor.getColumnIndex("guideupdate")) * 1000);
            price = cursor.getFloat(cursor.getColumnIndex("price"));
            unit = cursor.getString(cursor.getColumnIndex("unit"));
            icon = cursor.getString(cursor.getColumnIndex("icon"));
            // Only 1 counts as having audio; any other value gives false.
            hasaudio = cursor.getInt(cursor.getColumnIndex("hasaudio")) == 1;
            name = cursor.getString(cursor.getColumnIndex("name"));
            category = cursor.getString(cursor.getColumnIndex("category"));
            summary = cursor.getString(cursor.getColumnIndex("summary"));
            detail = cursor.getString(cursor.getColumnIndex("detail"));
            avgmark = cursor.getFloat(cursor.getColumnIndex("avgmark"));
            favcount = cursor.getInt(cursor.getColumnIndex("favcount"));
            cmtcount = cursor.getInt(cursor.getColumnIndex("cmtcount"));
            checkincount = cursor.getInt(cursor.getColumnIndex("checkincount"));
            sharecount = cursor.getInt(cursor.getColumnIndex("sharecount"));
            la = cursor.getDouble(cursor.getColumnIndex("la"));
            lo = cursor.getDouble(cursor.getColumnIndex("lo"));
            areaid = cursor.getInt(cursor.getColumnIndex("areaid"));
            totalbyte = cursor.getInt(cursor.getColumnIndex("totalbyte"));
            recmdseason = cursor.getString(cursor.getColumnIndex("recmdseason"));
            recmdfestival = cursor.getString(cursor.getColumnIndex("recmdfestival"));
            spendtime = cursor.getString(cursor.getColumnIndex("spendtime"));
            parprice = cursor.getString(cursor.getColumnIndex("parprice"));
            parpricenote = cursor.getString(cursor.getColumnIndex("parpricenote"));
            opentime = cursor.getString(cursor.getColumnIndex("opentime"));
            opentimenote = cursor.getString(cursor.getColumnIndex("opentimenote"));
            address = cursor.getString(cursor.getColumnIndex("address"));
            alsolike = cursor.getString(cursor.getColumnIndex("alsolike"));
            priority = cursor.getInt(cursor.getColumnIndex("priority"));
            subway = cursor.getString(cursor.getColumnIndex("subway"));
            bus = cursor.getString(cursor.getColumnIndex("bus"));

            cityId = cursor.getInt(cursor.getColumnIndex("cityId"));
            cityName = cursor.getString(cursor.getColumnIndex("cityName"));
            areaName = cursor.getString(cursor.getColumnIndex("areaName"));
            areaInitial = cursor.getString(cursor.getColumnIndex("areaInitial"));
            areaPriority = cursor.getInt(cursor.getColumnIndex("areaPriority"));
        }

        public ArrayList<TTGuideBook> getGuideBooks() {
            if (guideBooks == null) {
                // Loaded once per guide. A later resetData does not clear this cache.
                guideBooks = getInstance().getGuideBooks(id, 0);
            }


            return guideBooks;
        }

        public ArrayList<TTAlbum> getGuideAlbums() {
            if (guideAlbum == null) {
                guideAlbum = getInstance().getGuideAlbums(id);
            }


            return guideAlbum;
        }

        /**
         * alsolike must be non-null. It holds comma-separated ids, and empty parts are skipped, so
         * "12,,40" gives 12 and 40.
         */
        public ArrayList<TTGuide> getLikeGuides() {
            ArrayList<Integer> likeGuides = new ArrayList<Integer>();
            String[] arr = alsolike.split(",");
            for (String string : arr) {
                if (!TCUtil.isStringEmpty(string))
                    likeGuides.add(Integer.parseInt(string));
            }
            ArrayList<TTGuide> guides = new ArrayList<TTData.TTGuide>();
            // Results follow the order of the cached guide list, not the order in alsolike. The
            // loop stops early once it has as many guides as ids; duplicate or unknown ids keep it
            // running to the end.
            for (TTGuide g : getInstance().getAllGuides()) {
                if (!likeGuides.contains(g.id))
                    continue;

                guides.add(g);
                if (guides.size() == likeGuides.size())
                    break;
            }

            return guides;
        }

        /**
         * Persists this guide's counter fields through TTData.updateGuideQuotas.
         */
        public void updateQuotas() {
            getInstance().updateGuideQuotas(this);
        }
    }

    public class TTGuidePoi {
        public int id;
        public String poiName;
        public int guideId;
        public String guideName;

        /**
         * Same linear search as getGuideById, returning null when the guide is not cached.
         */
        public TTGuide getGuide() {
            TTGuide guide = null;
            ArrayList<TTGuide> allGuides = getInstance().getAllGuides();
            for (TTGuide g : allGuides) {
                if (g.id == guideId) {
                    guide = g;
                    break;
                }
            }

            return guide;
        }
    }

    public class TTAlbum {
        public int id, guideid;
        public String imageurl, description, thumburl;
        public int priority;
    }

    /**
     * Guidebook built either from a table row or from XML. Only books built from XML get items
     * added.
     */
    public class TTGuideBook {
        public int id;
        public int guideid;
        public String icon;
        public String title;
        public String url;
        public int priority;
        public String coverIcon;
        public String coverImage;
        public int coverPriority;
        /**
         * Always starts as an empty list, so callers can iterate it without a null check.
         */
        public ArrayList<TTGuideBookItem> ttGuideBookItems;

        public TTGuideBook(int id, int guideid, String icon, String title, String url
                , int priority, String couverIcon, String coverImage, int coverPriority) {
            this.id = id;
            this.guideid = guideid;
            this.icon = icon;
            this.title = title;
            this.url = url;
            this.priority = priority;
            this.coverIcon = couverIcon;
            this.coverImage = coverImage;
            this.coverPriority = coverPriority;
            ttGuideBookItems = new ArrayList<TTGuideBookItem>();
        }

        /**
         * Inner class of TTGuideBook, so each item is created through its book, as in
         * parseXmlGuidebooks.
         */
        public class TTGuideBookItem {
            public int id;
            public String type;
            public String title;
            public String image;
            public int segment_id;
            public String text;

            public TTGuideBookItem(int id, String type, String title, String image, int segment_id, String text) {
                this.id = id;
                this.type = type;
                this.title = title;
                this.image = image;
                this.segment_id = segment_id;
                this.text = text;
            }
        }
    }

    /**
     * Applies TT_ROOT/update.sql in one transaction. It returns true, deletes the script and
     * empties the guide cache only when every statement succeeded; otherwise the work is rolled
     * back and the script is kept for the next run.
     */
    public boolean execUpdate() {
        boolean ret = false;

        String path = TT_ROOT + "update.sql";
        if (TCUtil.isFileExist(path)) {
            SQLiteDatabase sqliteDB = appContext.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
            sqliteDB.beginTransaction();
            BufferedReader br = null;
            try {
                String tmp1 = null;

                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), Charset.forName("UTF-8")));
                    StringBuffer sb = new StringBuffer();
                    // statements are separated by "------------" lines
                    while ((tmp1 = br.readLine()) != null) {
                        // Lines are gathered until one equals "------------" exactly, so "A",
                        // separator, "B" executes "\nA" and then "\nB". The last statement does
                        // not need a separator after it.
                        while (tmp1 != null && !tmp1.equals("------------")) {
                            sb.append("\n" + tmp1);
                            tmp1 = br.readLine();
                        }
                        System.out.println(sb);
                        sqliteDB.execSQL(sb.toString());
                        sb.setLength(0);
                    }
                    // Reached only if no statement threw. Without this call, endTransaction in the
                    // finally block rolls everything back.
                    sqliteDB.setTransactionSuccessful();
                    ret = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Ending the transaction before closing the database commits or rolls back on
                // every path, including exceptions.
                sqliteDB.endTransaction();
                sqliteDB.close();
                if (br != null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        if (ret) {
            TCUtil.deleteFile(path);
            getInstance().resetData();
        }
        return ret;
    }


    /**
     * Creates the single instance on first call; every inner class reaches shared data through it.
     */
    public static TTData getInstance() {
        if (instance == null)
        {
            synchronized (TTData.class)
            {
                instance = new TTData();
            }
        }

        return instance;
    }
}
