/*
 * Checks the guide map screen, DBMainActivity, with real drawing on a fixed 360×640dp xhdpi
 * screen, where 1dp is 2 px. Positions are read from the markers' AbsoluteLayout.LayoutParams
 * through y and from drawn bitmaps. Gestures are sent as MotionEvents through drag. The tests
 * cover route switching, pan and zoom, the point popup, route start and end markers, tiles at each
 * zoom, friends' visits, the user's position and a camera photo shared to a post. The GIS test
 * rewrites the downloaded package before opening it and checks that titles do not overlap.
 */
package com.tc.db;

import static com.tc.db.GuideSteps.markers;
import static com.tc.tt.JobSteps.find;
import static com.tc.tt.JobSteps.open;
import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.text;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.activity.DBSendWeiboActivity;
import com.tc.db.main.DBMainActivity;
import com.tc.tilemap.TCTileMapView;
import com.tc.tt.JobSteps;
import com.tc.tt.activity.TTGuideDetailActivity;

import standin.server.StandInServer;

/** The guide map with its points, routes, popup, position, camera and (GIS) titles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideMapJobTest {

	@Test
	public void routesPanZoomPopupAndDetail() {
		DBMainActivity main = GuideSteps.openGuide(258);
		View one = marker(main, "1");
		View two = marker(main, "2");
		// Marker 1 sits 432 px below marker 2 at the starting zoom.
		assertEquals(432, y(one) - y(two));
		// A drag moves the map with the finger.
		int before = y(one);
		// The finger goes from y 300 to y 500, so every marker moves down 200 px.
		drag(main, 300, 500);
		assertEquals(before + 200, y(one));
		view(main, "db_main_zoom_in").performClick();
		// One zoom in doubles distances, so 432 px becomes 864 px.
		assertEquals(864, y(marker(main, "1")) - y(marker(main, "2")));

		// The other route, from the title: its stops and the points of other types.
		view(main, "db_main_mid_head_title_area").performClick();
		// The title tap opens the route selector, whose first entry is the other route.
		ViewGroup routes = (ViewGroup) view(main, "db_main_route_selector");
		assertEquals("宝藏路线", ((TextView) routes.getChildAt(0)).getText());
		routes.getChildAt(0).performClick();
		assertEquals("宝藏路线", text(main, "db_main_mid_head_title_area_title"));
		assertEquals(8, markers(main).size());

		// A point's popup, its audio and its detail.
		View taihe = marker(main, "1");
		// On this route, marker "1" is 太和殿.
		taihe.performClick();
		assertEquals("太和殿", text(main, "db_popview_name"));
		assertEquals("356人评价", text(main, "db_popview_count"));
		// One second lets the popup load its text and settle into place.
		Ui.run(1000);
		// Its head and buttons show whole, the text is the page's first paragraph.
		assertTrue(whole(main, "db_popview_head") && whole(main, "db_popview_bottom"));
		assertEquals("俗称金銮殿，明清两代举行大典的地方。", text(main, "db_popview_content"));
		view(main, "db_popview_audio").performClick();
		// The audio button stays selected while playing, and the marker shows its wave. A second
		// click stops it.
		assertTrue(view(main, "db_popview_audio").isSelected());
		assertEquals(View.VISIBLE, view(taihe, "db_poi_audio_wave").getVisibility());
		view(main, "db_popview_audio").performClick();
		assertFalse(view(main, "db_popview_audio").isSelected());
		view(main, "db_popview_more").performClick();
		DBPOIActivity poi = open(started(1000));
		assertEquals("太和殿", text(poi, "db_activity_poi_info_name"));
		assertEquals("俗称金銮殿，明清两代举行大典的地方。", text(poi, "db_activity_poi_info_content"));
	}

	/** The map screen left before its start (500 ms) has run: nothing runs after, nothing fails. */
	@Test
	public void leftBeforeTheMapHasStarted() {
		// The guide is only prepared and downloaded. The map screen is built straight from the
		// intent that the next screen starts.
		GuideSteps.prepare();
		TTGuideDetailActivity detail = GuideSteps.download(258);
		view(detail, "tt_guide_detail_download_area_leftbtn").performClick();
		open(started(1000));
		// started(1000) here is the intent for the map screen, which Robolectric builds and sets
		// up directly.
		ActivityController<DBMainActivity> screen = Robolectric.buildActivity(DBMainActivity.class, started(1000)).setup();
		// The screen is left at once and run down to destroy before its 500 ms start has passed.
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// Running 1000 ms carries the clock past the start, so anything queued for it runs here.
		// The test passes if nothing throws.
		Ui.run(1000);
	}

	@Test
	public void routeStopsFromStartToEnd() {
		DBMainActivity main = GuideSteps.openGuide(260);
		assertEquals("环湖一日游", text(main, "db_main_mid_head_title_area_title"));
		// Backgrounds are compared by ConstantState identity, so a number counts as start or end
		// only when it shares the state of those drawables.
		Drawable.ConstantState start = main.getDrawable(R.drawable.db_poi_start_green).getConstantState();
		Drawable.ConstantState end = main.getDrawable(R.drawable.db_poi_end_red).getConstantState();
		StringBuilder stops = new StringBuilder();
		for (View m : markers(main)) {
			TextView number = (TextView) view(m, "db_poi_number");
			Drawable.ConstantState shown = number.getBackground() == null ? null : number.getBackground().getConstantState();
			// Each marker adds " start", " end" or its trimmed number, in the order markers(main)
			// gives.
			stops.append(shown == start ? " start" : shown == end ? " end" : " " + number.getText().toString().trim());
		}
		// endsWith leaves any markers listed before the route's stops out of the check. The
		// message shows the whole sequence.
		assertTrue(stops.toString(), stops.toString().endsWith(" start 1 2 3 end"));
		// A point near the map's top edge, picked as the search picks it: its popup shows whole.
		for (DBData.Point p : DBData.getCurrentDB(main).points) {
			if (p.title.equals("断桥残雪")) {
				// onPoiSelect is called directly, as the search does, instead of tapping the
				// marker.
				main.onPoiSelect(p);
			}
		}
		Ui.run(300);
		assertTrue(whole(main, "db_popview_head") && whole(main, "db_popview_bottom"));
		assertEquals("西湖十景之一，白娘子与许仙相会之处。", text(main, "db_popview_content"));
	}

	/** 260's map is smaller than the screen: it starts at level -1 and shows its tiles at each zoom; every marker has its picture. */
	@Test
	public void smallMapTilesAtEachZoomAndMarkerPictures() {
		DBMainActivity main = GuideSteps.openGuide(260);
		TCTileMapView map = (TCTileMapView) view(main, "db_main_map");
		String levels = "";
		// null reads the starting level. Then come out, in, in and out, each followed by reading
		// the level and drawing the tiles.
		for (String zoom : new String[] { null, "db_main_zoom_out", "db_main_zoom_in", "db_main_zoom_in", "db_main_zoom_out" }) {
			if (zoom != null) {
				view(main, zoom).performClick();
			}
			levels += " " + map.getLevel();
			View tiles = map.getChildAt(0);
			// The tile layer is drawn into a bitmap of its own size.
			Bitmap shown = Bitmap.createBitmap(tiles.getWidth(), tiles.getHeight(), Bitmap.Config.ARGB_8888);
			tiles.draw(new Canvas(shown));
			// i = 1, 4 and 7 give three points on the diagonal, at 1/8, 4/8 and 7/8 of width and
			// height. None may be black, and the message carries the levels read so far.
			for (int i = 1; i < 8; i += 3) {
				assertNotEquals(levels, Color.BLACK, shown.getPixel(shown.getWidth() * i / 8, shown.getHeight() * i / 8));
			}
		}
		// Levels per step: it starts at -1, stays -1 when zoomed out, stays -1 on the first zoom
		// in, reaches 0 on the second, and goes back to -1.
		assertEquals(" -1 -1 -1 0 -1", levels);
		// No log lines at all may appear under the TCLLayersMapView tag. Any that do are shown in
		// the failure message.
		assertTrue(ShadowLog.getLogsForTag("TCLLayersMapView").toString(), ShadowLog.getLogsForTag("TCLLayersMapView").isEmpty());
		assertEquals(7, markers(main).size());
		for (View m : markers(main)) {
			// Every marker's number view has a background picture.
			assertNotNull(view(m, "db_poi_number").getBackground());
		}
	}

	@Test
	public void friendsWhoCameAskedOncePerPoint() {
		DBMainActivity main = GuideSteps.openGuide(258);
		((TCApplication) main.getApplication()).getTCSinaWeibo().doSSO(main, new TCStatusListener() {
			@Override
			public void onTCStatus(boolean ok, Object o) {
			}
		});
		Ui.run(500);
		// 太和殿 had a visit, 珍宝馆 none; a reply with no one is not asked again.
		marker(main, "1").performClick();
		// 1500 ms lets the popup's commented_users request be answered.
		Ui.run(1500);
		assertEquals(View.VISIBLE, view(main, "db_popview_user_area").getVisibility());
		// The parent of the popup's head carries the shown point as its tag, and the point holds
		// the friends the answer listed.
		DBData.Point point = (DBData.Point) ((View) view(main, "db_popview_head").getParent()).getTag();
		assertEquals(1, point.commentedFriends.size());
		int asked = StandInServer.received("commented_users").size();
		// The marker without a number is 珍宝馆. Its popup must send exactly one more commented_users
		// request.
		marker(main, "").performClick();
		Ui.run(1500);
		assertEquals("珍宝馆", text(main, "db_popview_name"));
		assertEquals(asked + 1, StandInServer.received("commented_users").size());
	}

	@Test
	public void myPositionInsideAndOutsideTheSite() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the guide opens, so the location button finds it on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DBMainActivity main = GuideSteps.openGuide(258);
		view(main, "db_main_location").performClick();
		// At 太和殿 the pin shows where its marker points (the marker's bottom, 8dp left of centre).
		JobSteps.locate(39.9163, 116.3972);
		// The position is now 太和殿's.
		Ui.run(300);
		View one = marker(main, "1");
		View map = view(main, "db_main_map");
		Bitmap shown = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shown));
		Bitmap pin = BitmapFactory.decodeResource(main.getResources(), R.drawable.db_site_location);
		// 8dp is 16 px at xhdpi. x is the marker's left plus half its width minus 16, and y is the
		// marker's bottom edge.
		int x = ((AbsoluteLayout.LayoutParams) one.getLayoutParams()).x + one.getWidth() / 2 - 16;
		// The drawn map's pixel there must equal the pin picture's centre pixel, so the pin's
		// centre lies where the marker points.
		assertEquals(pin.getPixel(pin.getWidth() / 2, pin.getHeight() / 2), shown.getPixel(x, y(one) + one.getHeight()));
		// Outside the site: a message, and the position is no longer followed.
		JobSteps.locate(30.0, 116.3972);
		// Latitude 30.0 lies outside guide 258's site.
		Ui.run(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The location button shows the grey icon once the position is no longer followed.
		assertEquals(R.drawable.db_location_grey, shadowOf(((ImageView) view(main, "db_main_location")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void photoFromTheMapToAPost() throws Exception {
		DBMainActivity main = GuideSteps.openGuide(258);
		// The media provider is registered under MediaStore's authority, so saving the photo to
		// the gallery finds a provider.
		Robolectric.setupContentProvider(JobSteps.MediaScanner.class, MediaStore.AUTHORITY);
		view(main, "db_main_camera").performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The test writes a 40×30 JPEG at the path the camera was asked to fill. It then returns
		// RESULT_OK with no data, as is usual when EXTRA_OUTPUT is given.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// The dialog after the photo offers save-and-share to Weibo under this label.
		View share = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存并分享到微博");
		share.performClick();
		DBSendWeiboActivity post = open(started(1000));
		assertEquals(photo, post.getIntent().getStringExtra(DBSendWeiboActivity.WEIBO_PIC));
		assertTrue(post.getIntent().getStringExtra(DBSendWeiboActivity.WEIBO_CONTENT).contains("故宫博物院"));
		// The photo is saved once into the DCIM/Camera folder under the SD path.
		assertEquals(1, new File(TCUtil.getSDPath() + "DCIM/Camera").list().length);
	}

	/** On a GIS map titles are placed apart from other titles and points; levels follow the zoom, which keeps the place. */
	@Test
	public void gisTitlesKeptApartAndPointsByLevel() throws Exception {
		// The package is prepared and downloaded but not opened, so its files can be changed
		// first.
		GuideSteps.prepare();
		TTGuideDetailActivity detail = GuideSteps.download(260);
		// The package in its GIS form: tiles described by metadata.json (tile pictures left out),
		// points placed by their latitude and longitude, no routes.
		String root = DBData.DB_ROOT + "260/";
		// The metadata gives a zoom range and bounds. No tile pictures are written.
		write(root + "tiles/metadata.json", "{\"maxzoom\":\"15\",\"minzoom\":\"13\",\"bounds\":[120.09,30.3,120.2,30.19]}");
		String content = TCUtil.file2String(root + "content.xml");
		// Everything from "<routes>" on is cut off and the site element is closed, leaving points
		// without routes.
		write(root + "content.xml", content.substring(0, content.indexOf("<routes>")) + "</site>");
		DBMainActivity main = GuideSteps.open(detail);
		// The map opens at level 1.
		assertEquals(1, ((TCTileMapView) view(main, "db_main_map")).getLevel());
		List<View> shown = markers(main);
		// Level 1 shows the six sights (the dock is level 2, the restroom 3), each with a title
		// clear of the other titles and points (花港观鱼's goes left of it, off 雷峰塔).
		assertEquals(6, shown.size());
		// Every ordered pair of different markers is compared, so each title is checked against
		// every other title and number.
		for (int i = 0; i < shown.size(); i++) {
			for (int j = 0; j < shown.size(); j++) {
				if (i != j) {
					// rect builds a fresh Rect on every call. This matters because Rect.intersect
					// changes the Rect it is called on when the two meet.
					assertFalse(rect(shown.get(i), "db_poi_title").intersect(rect(shown.get(j), "db_poi_title")));
					assertFalse(rect(shown.get(i), "db_poi_title").intersect(rect(shown.get(j), "db_poi_number")));
				}
			}
		}
		// At level 2 the dock appears too, giving 7 markers.
		view(main, "db_main_zoom_in").performClick();
		assertEquals(7, markers(main).size());
		// Back out, a drag up, then in and out: the zoom is where the user dragged, not back at the first point.
		view(main, "db_main_zoom_out").performClick();
		// After zooming back out, a drag from y 500 to y 300 moves the map up 200 px.
		drag(main, 500, 300);
		int dragged = y(markers(main).get(0));
		view(main, "db_main_zoom_in").performClick();
		// Zooming in keeps the place the drag chose, so the first marker lands higher than where
		// the drag left it.
		assertTrue("zoomed at the first point", y(markers(main).get(0)) < dragged);
		view(main, "db_main_zoom_out").performClick();
		// Zooming out again returns the first marker to exactly where the drag left it.
		assertEquals(dragged, y(markers(main).get(0)));
	}

	private static void write(String path, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The marker whose number is text ("" for one without, e.g. the route's start). */
	private static View marker(Activity main, String number) {
		// Number texts are compared after trimming. The first marker with that text wins, and no
		// match ends in an AssertionError.
		for (View m : markers(main)) {
			if (((TextView) view(m, "db_poi_number")).getText().toString().trim().equals(number)) {
				return m;
			}
		}
		throw new AssertionError("no marker " + number);
	}

	/** Whether the part of the popup shows whole on the map. */
	private static boolean whole(Activity main, String part) {
		View v = view(main, part);
		Rect shown = new Rect();
		// getGlobalVisibleRect is false when no part shows. A true result must also cover the
		// view's full width and height.
		return v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
	}

	private static int y(View marker) {
		// A marker's top edge in map pixels.
		return ((AbsoluteLayout.LayoutParams) marker.getLayoutParams()).y;
	}

	/** Where a part of a marker is drawn on the map; for a title, its line of text (12sp). */
	private static Rect rect(View marker, String part) {
		// Measuring with spec 0 (UNSPECIFIED) and laying the marker out at the origin gives its
		// children positions to add up.
		marker.measure(0, 0);
		marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
		View v = view(marker, part);
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) marker.getLayoutParams();
		Rect r = new Rect(at.x, at.y, at.x + v.getWidth(), at.y + v.getHeight());
		// Starts from the marker's place on the map and adds each parent's offset, from the part
		// up to the marker.
		for (View p = v; p != marker; p = (View) p.getParent()) {
			r.offset(p.getLeft(), p.getTop());
		}
		if (part.equals("db_poi_title")) {
			// A title is cut down to its 24 px line, which is 12sp at xhdpi with the default font
			// scale. A 40 px view, for example, is inset 8 px at top and bottom.
			r.inset(0, (r.height() - 24) / 2);
		}
		return r;
	}

	private static void drag(Activity main, int fromY, int toY) {
		// Drags on the map's first child at x 100.
		View map = ((ViewGroup) view(main, "db_main_map")).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Four MOVE events at each quarter of the way, 20 ms apart. From 300 to 500 they come at
		// 350, 400, 450 and 500, then the UP follows at toY after 100 ms.
		for (int i = 1; i <= 4; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
