/*
 * Drives the guide module through its screens for the job tests. prepare waits for the base data
 * check, clears guides left by earlier tests and registers the download and audio services so that
 * bindService calls receive their binders. download builds the guide detail screen, taps download,
 * waits for the downloaded label and gives the media player shadow each WAV file's length. open
 * taps the same button again and follows the two activities it starts. prepare must run before
 * download, because it empties DB_ROOT and sets audio, and open needs the detail that download
 * returned.
 */
package com.tc.db;

import static com.tc.tt.JobSteps.started;
import static com.tc.tt.JobSteps.text;
import static com.tc.tt.JobSteps.view;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.Ui;
import com.tc.db.main.DBMainActivity;
import com.tc.tt.JobSteps;
import com.tc.tt.TTData;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.download.TTDownloadService;

/**
 * Test help for the guide module's jobs: the base data in place, services answering binds as on a
 * device, a guide downloaded through its detail screen and opened from there.
 */
public final class GuideSteps {

	private GuideSteps() {
	}

	/** What the launcher does first (base data), plus the app's services bound as Android would. */
	public static void prepare() {
		// A one-element array is used because the anonymous listener can only write to an
		// effectively final variable; Ui.until polls it, so prepare returns only after checkData
		// has reported, whatever ok says.
		final boolean[] done = new boolean[1];
		TTData.getInstance().checkData(new TCStatusListener() {
			@Override
			public void onTCStatus(boolean ok, Object o) {
				done[0] = true;
			}
		});
		Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		// Guides loaded or downloaded by an earlier test of this JVM are forgotten (DB_ROOT is
		// fixed when DBData is first used).
		DBData.release(RuntimeEnvironment.getApplication());
		// Deleting the whole root leaves no guide package on disk, so every test downloads any
		// guide it opens.
		TCUtil.deleteFile(DBData.DB_ROOT);
		bindable(TTDownloadService.class);
		// audio keeps the very instance whose binder the screens receive, so tests can query the
		// same player, for example getPlayedPercent.
		audio = (DBService) bindable(DBService.class);
	}

	/** The audio guide the screens bind to. */
	public static DBService audio;

	private static Service bindable(Class<? extends Service> cls) {
		// Runs the service through onCreate, then registers the binder from onBind(null) as the
		// answer to any bindService for an Intent naming cls, so the activities connect to this
		// instance.
		Service service = Robolectric.buildService(cls).create().get();
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(RuntimeEnvironment.getApplication(), cls), name, service.onBind(null));
		return service;
	}

	/**
	 * Length in milliseconds of a WAV file with the canonical 44-byte header: bytes 28 to 31 hold
	 * the byte rate, little-endian, and everything after the header counts as sample data. For an
	 * 88,244-byte file at 176,400 bytes per second, (88,244 - 44) * 1000 / 176,400 = 500 ms.
	 */
	private static int wavMillis(File wav) {
		try {
			RandomAccessFile f = new RandomAccessFile(wav, "r");
			byte[] h = new byte[44];
			f.readFully(h);
			long length = f.length();
			f.close();
			int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
			return (int) ((length - 44) * 1000 / byteRate);
		} catch (Exception e) {
			// A file shorter than the header, an unreadable file or a zero byte rate (division by
			// zero) all surface as IllegalArgumentException carrying the path.
			throw new IllegalArgumentException(wav.getPath(), e);
		}
	}

	/** The guide detail of guide id with its package downloaded through it (a tap on download). */
	public static TTGuideDetailActivity download(int id) {
		final TTGuideDetailActivity detail = Robolectric.buildActivity(TTGuideDetailActivity.class,
				new Intent().putExtra(TTGuideDetailActivity.INTENT_GUIDE_ID, id)).setup().get();
		// setup has run create, start and resume; the tap waits until the download area is
		// actually shown.
		Ui.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(detail, "tt_guide_detail_download_area").isShown();
			}
		});
		view(detail, "tt_guide_detail_download_area_leftbtn").performClick();
		// Allows up to 20 s for the package to arrive; if until gives false, the assertion fails
		// with this message.
		assertTrue("package not downloaded", Ui.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail, "tt_guide_detail_download_area_righttext_area_horizontal_text2").equals("已下载");
			}
		}));
		// The player (a device part) gets the real length of the guide's WAV files.
		for (File wav : new File(DBData.DB_ROOT + id + "/audio").listFiles()) {
			// Each file is registered under the same path string the app hands to the player, with
			// its real duration and no preparation delay, so playback progress and the track's end
			// follow the file.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DBData.DB_ROOT + id + "/audio/" + wav.getName()),
					new ShadowMediaPlayer.MediaInfo(wavMillis(wav), 0));
		}
		return detail;
	}

	/** Opens the downloaded guide from its detail: DBCoverActivity, then the map screen. */
	public static DBMainActivity open(TTGuideDetailActivity detail) {
		// With the package present, the same left button opens the guide; the first started
		// activity is the cover, the second the map screen.
		view(detail, "tt_guide_detail_download_area_leftbtn").performClick();
		JobSteps.open(started(1000));
		DBMainActivity main = JobSteps.open(started(1000));
		// Runs a second of pending work so the map has built its overlays before markers are read.
		Ui.run(1000);
		return main;
	}

	/** Downloads guide id through its detail and opens it. */
	public static DBMainActivity openGuide(int id) {
		// prepare empties DB_ROOT, so each call downloads the guide afresh.
		prepare();
		return open(download(id));
	}

	/** The point markers shown on the guide map: the views of its overlays that have a db_poi_number. */
	public static List<View> markers(Activity main) {
		List<View> found = new ArrayList<View>();
		// Only direct AbsoluteLayout children of the map count as overlays, and only their direct
		// children that are shown and hold a db_poi_number view count as markers; the list follows
		// child order and is empty when nothing matches.
		ViewGroup map = (ViewGroup) view(main, "db_main_map");
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof AbsoluteLayout) {
				ViewGroup overlay = (ViewGroup) map.getChildAt(i);
				for (int j = 0; j < overlay.getChildCount(); j++) {
					View marker = overlay.getChildAt(j);
					if (marker.isShown() && view(marker, "db_poi_number") != null) {
						found.add(marker);
					}
				}
			}
		}
		return found;
	}
}
