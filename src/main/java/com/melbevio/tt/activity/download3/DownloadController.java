/*
 * Runs the ad flow on one application-wide instance. A background request with the last shown
 * version may return a newer ad; both of its page images are then queued as DownloadJobs, and once
 * both files exist the ad is shown through FloatingWindow at position 0. A tap on the ad replaces
 * it with a DetailView at position 1, filled by a background fetch; the download button queues the
 * APK, and progress and completion return through the DownloadListener2 callbacks. Network work
 * runs on plain threads and every view change is posted to the main-looper handler.
 */
package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.melbevio.tt.activity.data.AppConfig;
import com.melbevio.tt.activity.detail.DetailView;
import com.melbevio.tt.activity.detail.TouchInterceptor;
import com.melbevio.tt.activity.download3.util.AppUtils;
import com.melbevio.tt.activity.download3.util.Constants;
import com.melbevio.tt.activity.download4.DownloadListener2;
import com.melbevio.tt.activity.download4.DownloadManager;
import com.melbevio.tt.activity.download4.DownloadJob;
import com.melbevio.tt.activity.net.http.HttpTask;
import com.melbevio.tt.activity.net.http.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Drives the ad: asks the server for the current one, puts its page images in the download
 * queue, shows it in the floating window, opens the promoted app's detail page when the ad is
 * tapped, and downloads (resumable) and installs the app from there.
 */
public class DownloadController implements UpdateCallback, DownloadListener2, TouchInterceptor,
		View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
	private static DownloadController instance;
	private Context context;
	private Handler handler;
	/** The ad whose pages are being downloaded, and the one on screen. */
	private AppConfig pending;
	private AppConfig shownAd;
	/** The app of the detail page. */
	private AppConfig app;
	private DetailView detailView;
	/** Which batch of related apps the grid shows. */
	private int batch;
	/**
	 * Last whole percentage shown for the detail app's APK. It is written from the download
	 * callback thread, hence volatile, and show resets it to -1 so the first progress always
	 * updates the caption.
	 */
	private volatile int percent;

	private DownloadController(Context context) {
		this.context = context;
		// Bound to the main looper, so posts from worker threads and download callbacks run on the
		// UI thread.
		handler = new Handler(Looper.getMainLooper());
		// Called only to create the DownloadManager singleton; the returned instance is not kept.
		DownloadManager.getInstance(context);
	}

	public static synchronized DownloadController getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton does not keep the caller's activity
			// alive.
			instance = new DownloadController(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Asks the server in the background for an ad of this type newer than the one shown last. */
	public void checkUpdate(int type) {
		// 0 until an ad has been shown, so any ad with a positive versionCode counts as newer.
		final int shown = prefs().getInt(Constants.KEY_SHOWN_VERSION, 0);
		final String url = Constants.UPDATE_URL + "?type=" + type + "&channel="
				+ Uri.encode(AppUtils.getChannel(context)) + "&version=" + shown;
		new Thread() {
			public void run() {
				JSONObject json = fetchJson(url);
				// A missing versionCode reads as 0. Example: with shown 3, versionCode 4 goes on,
				// while 3 or an unparsable body ends the thread silently.
				if (json != null && json.optInt("versionCode") > shown) {
					final AppConfig config = AppConfig.fromJson(json);
					handler.post(new Runnable() {
						public void run() {
							onUpdateFound(config);
						}
					});
				}
			}
		}.start();
	}

	/** Queues the ad's two pages; it shows once both are on the SD card. */
	public void onUpdateFound(AppConfig config) {
		// Replaces any earlier pending ad, so only the latest config can be shown once its pages
		// arrive.
		pending = config;
		String[] pages = { Constants.FRONT_PAGE_NAME, Constants.BACK_PAGE_NAME };
		for (int i = 0; i < pages.length; i++) {
			// Each page is stored under [SD card]/promo/[versionCode]/ with its own name, the same
			// paths that showAdIfReady checks.
			queue(Constants.PAGE_URL + config.versionCode + "/" + pages[i],
					AppUtils.getFile(context, pages[i], config.versionCode), 0);
		}
	}

	private void queue(String url, File file, int kind) {
		// The version directory must exist before the job writes into it.
		file.getParentFile().mkdirs();
		DownloadJob task = new DownloadJob(url, file, kind);
		task.setListener(this);
		task.start();
	}

	/**
	 * Only FINISHED is acted on. A file ending in .apk is opened for install, and any other file
	 * is taken as an ad page.
	 */
	public void onStatus(final DownloadJob task, int state) {
		if (state == DownloadJob.FINISHED) {
			handler.post(new Runnable() {
				public void run() {
					if (task.getTargetFile().getName().endsWith(Constants.APK_SUFFIX)) {
						install(task.getTargetFile());
					} else {
						// Runs once per finished page; only the finish that finds both files
						// present shows the ad.
						showAdIfReady();
					}
				}
			});
		}
	}

	public void onProgress(DownloadJob task, long addBytes) {
		// Progress counts only for the current detail app and only once the total size is known,
		// which also avoids dividing by zero.
		if (app != null && task.getUrl().equals(app.apkUrl) && task.getTotalBytes() > 0) {
			// The long multiply keeps bytes*100 from overflowing an int. Example: 3,000,000 of
			// 12,000,000 bytes gives 25.
			int now = (int) (task.getDownloadedBytes() * 100L / task.getTotalBytes());
			// Posts only when the whole percentage changes, so many small reads cause at most
			// about a hundred caption updates.
			if (now != percent) {
				percent = now;
				showCaption(now + "%");
			}
		}
	}

	private void showCaption(final String text) {
		final DetailView view = detailView;
		handler.post(new Runnable() {
			public void run() {
				view.setCaptionText(text);
			}
		});
	}

	private void showAdIfReady() {
		AppConfig config = pending;
		if (config != null && AppUtils.getFile(context, Constants.FRONT_PAGE_NAME, config.versionCode).isFile()
				&& AppUtils.getFile(context, Constants.BACK_PAGE_NAME, config.versionCode).isFile()) {
			// Clearing pending stops a later page finish from showing this ad again, and the
			// stored version makes the next checkUpdate accept only newer ads.
			pending = null;
			shownAd = config;
			prefs().edit().putInt(Constants.KEY_SHOWN_VERSION, config.versionCode).commit();
			FloatingWindow.getInstance(context).showAd(config, 0, this);
		}
	}

	/** A tap on the ad closes it and opens its app's detail page. */
	public boolean onInterceptTouch(MotionEvent event, int position) {
		// Acts only when the finger lifts, so one tap opens one page; returning true consumes
		// every touch on the ad, drags included.
		if (event.getAction() == MotionEvent.ACTION_UP && shownAd != null) {
			FloatingWindow.getInstance(context).dismissView(position);
			showDetail(shownAd.id);
		}
		return true;
	}

	private void showDetail(String id) {
		// A fresh view each time; showView at position 1 dismisses any detail page already there,
		// so a related app replaces its parent and pages do not stack.
		detailView = new DetailView(context);
		detailView.setExternalClickListener(this);
		detailView.setItemClickListener(this);
		FloatingWindow.getInstance(context).showView(detailView, 1).setOnKeyListener(this);
		batch = 0;
		load(id, true);
	}

	/** Loads the app: everything, or (all false) only the grid's next batch of related apps. */
	private void load(final String id, final boolean all) {
		// Captured so that a late result still fills the page that asked for it, even if another
		// page has opened since.
		final DetailView view = detailView;
		// Example: id abc at batch 2 gives DETAIL_URL?id=abc&batch=2, with the id URL-encoded.
		final String url = Constants.DETAIL_URL + "?id=" + Uri.encode(id) + "&batch=" + batch;
		view.showLoading();
		new Thread() {
			public void run() {
				JSONObject json = fetchJson(url);
				final AppConfig loaded = json == null ? null : AppConfig.fromJson(json);
				if (loaded != null) {
					// Icons are fetched on this worker thread before anything is posted; a failed
					// icon stays null, and ItemAdapter shows the default icon for it.
					loaded.icon = fetchBitmap(loaded.iconUrl);
					for (int i = 0; i < loaded.related.size(); i++) {
						loaded.related.get(i).icon = fetchBitmap(loaded.related.get(i).iconUrl);
					}
				}
				handler.post(new Runnable() {
					public void run() {
						if (loaded == null) {
							if (!all) {
								batch--; // the next tap asks again for the batch after the one shown
							}
							view.showGrid();
							return;
						}
						// Details are set only on a full load; a batch load replaces just the grid
						// items.
						if (all) {
							show(view, loaded);
						}
						view.showGridItems(loaded.related);
					}
				});
				// Screenshots are fetched one at a time after the main post and shown by index as
				// each arrives; batch loads skip them, and a failed image leaves its slot as it
				// was.
				for (int i = 0; all && loaded != null && i < loaded.screenshots.size(); i++) {
					final Bitmap shot = fetchBitmap(loaded.screenshots.get(i));
					final int index = i;
					if (shot != null) {
						handler.post(new Runnable() {
							public void run() {
								view.showPreview(shot, index);
							}
						});
					}
				}
			}
		}.start();
	}

	private void show(DetailView view, AppConfig loaded) {
		app = loaded;
		percent = -1;
		view.setTitleText(loaded.name);
		view.setNameText(loaded.name);
		view.setDateText(loaded.date);
		view.setAuthorText(loaded.author);
		view.setSizeText(loaded.size);
		view.setDescription(loaded.description);
		view.setIconBitmap(loaded.icon);
		view.fillPlaceholders(loaded.screenshots.size());
		// An APK left on the card by an earlier download switches the caption to the install label
		// at once.
		if (apkFile(loaded).isFile()) {
			view.setCaptionText(Constants.INSTALL_LABEL);
		}
	}

	private File apkFile(AppConfig config) {
		// Example: id 42 at version 7 gives [SD card]/promo/7/42.apk.
		return AppUtils.getFile(context, config.id + Constants.APK_SUFFIX, config.versionCode);
	}

	/** The detail page's buttons by tag: 1 download, 2 close, 3 screenshots, 4 another batch. */
	public void onClick(View view) {
		// Each clickable view must carry an Integer tag; tags outside 1 to 4 do nothing.
		switch (((Integer) view.getTag()).intValue()) {
		case 1:
			if (app != null) {
				// kind QUEUED: resumable, from the end of the temporary file
				queue(app.apkUrl, apkFile(app), DownloadJob.QUEUED);
			}
			break;
		case 2:
			FloatingWindow.getInstance(context).dismissView(1);
			break;
		case 3:
			detailView.onItemClick2(0);
			break;
		case 4:
			if (app != null) {
				// Incremented before the load so the URL asks for the next batch; load steps it
				// back if the fetch fails.
				batch++;
				load(app.id, false);
			}
			break;
		}
	}

	/** A related app opens its own detail page. */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		showDetail(((AppConfig) parent.getItemAtPosition(position)).id);
	}

	/** Back on the detail page closes the full-screen gallery first. */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is consumed only on key-up and only when hidePreviewOverlay closed something;
		// otherwise the dialog handles the key itself.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& detailView.hidePreviewOverlay();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), Constants.APK_MIME_TYPE);
		// Required because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The caption changes only when the file is the APK of the app on the detail page.
		if (app != null && file.equals(apkFile(app))) {
			detailView.setCaptionText(Constants.INSTALL_LABEL);
		}
	}

	/** The body of a GET through the component's HTTP engine, or null. */
	private byte[] fetch(String url) {
		HttpTask task = new HttpTask(context, new RequestParams(url));
		// A false execute or any exception gives null, and cleanup runs in every case.
		try {
			if (!task.execute()) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			AppUtils.copy(task.getContent(), out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			task.cleanup();
		}
	}

	private JSONObject fetchJson(String url) {
		try {
			byte[] body = fetch(url);
			// The body is decoded as UTF-8; a JSON parse error also gives null.
			return body == null ? null : new JSONObject(new String(body, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap fetchBitmap(String url) {
		// A null or empty URL is not requested, and undecodable data also gives null.
		byte[] body = url == null || url.length() == 0 ? null : fetch(url);
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}
}
