/*
 * Checks how TCTileMapView picks, places and draws tiles. It writes solid-colour tile images into
 * a temporary folder and reads back the colour of one drawn pixel. Each channel of a tile is one
 * of its numbers times 60, and drawn() divides each channel by 60 and rounds, so a tile made with
 * 1, 1, 0 reads as 1_1_0. map() sets the static screen size, then measures and lays out a 200x200
 * view, so drawing and map2Screen work on a known size.
 */
package com.tc.tilemap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.tc.TCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 200x200 tile map on a 320x480 screen over tile files made here; each tile's colour tells its numbers.
 * Runs with a plain Application until com.tc.tt.TTApplication is in the build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TCTileMapViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Point refreshed;

	private TCTileMapView map(int width, int height) {
		TCApplication.screenWidth = 320;
		TCApplication.screenHeight = 480;
		TCTileMapView view = new TCTileMapView(RuntimeEnvironment.getApplication(), null);
		view.init(width, height, "map", tmp.getRoot() + "/");
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		return view;
	}

	private void tile(String path, int size, int a, int b, int c) throws IOException {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// With the numbers used here (0 to 3) every channel stays at or below 180, so each decodes
		// back exactly.
		bitmap.eraseColor(Color.rgb(a * 60, b * 60, c * 60));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The numbers of the tile drawn at view pixel (x, y). */
	private String drawn(TCTileMapView view, int x, int y) {
		Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		int color = screen.getPixel(x, y);
		return Math.round(Color.red(color) / 60f) + "_" + Math.round(Color.green(color) / 60f) + "_"
				+ Math.round(Color.blue(color) / 60f);
	}

	private void touch(TCTileMapView view, int action, int x, long time) {
		// Every event is at y 100 and only x varies, so the drags are horizontal.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	@Test
	public void dbDataTilesZoomAndPan() throws IOException {
		// 2048x2048 map of 512-pixel tiles: level 1 is 2x2 tiles, level 0 is 4x4.
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++) {
				tile("map_0_" + row + "_" + col + ".jpg", 512, 0, row, col);
				if (row < 2 && col < 2)
					tile("map_1_" + row + "_" + col + ".jpg", 512, 1, row, col);
			}
		final TCTileMapView view = map(2048, 2048);
		view.addTCTileMapOverlay(new TCTileMapOverlay() {
			public void refresh(TCTileMapView v) {
				// Records where map point (1300, 1000) lands each time the view refreshes its
				// overlays, which shows that a refresh followed a change.
				refreshed = v.map2Screen(1300, 1000);
			}
			public void onAdd2TCTileMapView(TCTileMapView v) {
			}
			public void onRemoveFromTCTileMapView(TCTileMapView v) {
			}
		});
		final int[] zoomed = { -1 };
		view.setTCTileMapZoomListener(new TCTileMapView.TCZoomListener() {
			public void onZoomChanged(int newLevel) {
				zoomed[0] = newLevel;
			}
		});
		view.setCenter(1100, 1000, false);
		assertEquals(1, view.getLevel());
		// At level 1 one screen pixel spans two map pixels: the centre (1100, 1000) lands at (100,
		// 100), and (1300, 1000) lands 100 pixels further right, at (200, 100).
		assertEquals(new Point(100, 100), view.map2Screen(1100, 1000));
		assertEquals(new Point(200, 100), refreshed);
		// Pixel (10, 10) is 90 screen pixels left of and above the centre, that is map (920, 820),
		// inside the first 1024-pixel level-1 tile, row 0, column 0.
		assertEquals("1_0_0", drawn(view, 10, 10));
		// Screen y 150 is map y 1100, past 1024, so row 1; pixel (190, 150) is also map x 1280, so
		// column 1.
		assertEquals("1_1_0", drawn(view, 10, 150));
		assertEquals("1_1_1", drawn(view, 190, 150));

		view.zoomIn();
		assertEquals(0, zoomed[0]);
		// Level 0 is one to one, so map x 1150 lies 50 pixels right of the unchanged centre.
		assertEquals(new Point(150, 100), view.map2Screen(1150, 1000));
		// The centre (1100, 1000) falls in 512-pixel tile row 1, column 2 at level 0.
		assertEquals("0_1_2", drawn(view, 100, 100));

		// Dragging 100 pixels left pans 100 map pixels right.
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 150, now);
		touch(view, MotionEvent.ACTION_MOVE, 100, now + 10);
		touch(view, MotionEvent.ACTION_MOVE, 50, now + 20);
		touch(view, MotionEvent.ACTION_UP, 50, now + 30);
		// The 100-pixel drag to the left moves the centre to map x 1200, and the overlay refresh
		// again puts (1300, 1000) at the right edge.
		assertEquals(new Point(100, 100), view.map2Screen(1200, 1000));
		assertEquals(new Point(200, 100), refreshed);
	}

	@Test
	public void gisTilesAndLimits() throws IOException {
		FileWriter json = new FileWriter(new File(tmp.getRoot(), "metadata.json"));
		json.write("{\"maxzoom\":\"18\",\"minzoom\":\"16\",\"tilebounds\":[[1,0,1,0],[2,0,2,0],[215800,0,99000,0]]}");
		json.close();
		// z18 tiles of a 1024x1024 map; column 3 is missing.
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 4; y++)
				tile("18/" + (215800 + x) + "/" + (99000 + y) + ".jpg", 256, 0, x, y);
		TCTileMapView view = map(1024, 1024);
		view.setCenter(600, 400, false);
		// Centred at (600, 400), the view's middle pixel lies in 256-pixel column 2, row 1; pixel
		// (10, 10) is map (510, 310), column 1, row 1.
		assertEquals("0_2_1", drawn(view, 100, 100));
		assertEquals("0_1_1", drawn(view, 10, 10));
		view.setCenter(900, 400, false);
		// Centred near the missing column 3; drawing only has to finish without an exception.
		drawn(view, 100, 100);

		view.setRealMapSize(300, 300);
		view.setLeftLimit(100, 100);
		view.setCenter(600, 400, false);
		// With the new size and limit, the requested centre is moved so that map (300, 300) sits
		// at the view centre.
		assertEquals(new Point(100, 100), view.map2Screen(300, 300));
	}
}
