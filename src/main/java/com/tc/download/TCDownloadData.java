/*
 * Coordinates one data package across its tasks. start() hands the entry to the service queue, and
 * runDownload fetches every task in turn on a worker thread. doUnzip later extracts the finished
 * zips and writes each task's version file. The volatile downloading and unzipping flags are set
 * when the work starts and cleared in a post to the main thread, so polling readers see them
 * without locks. Sizes and the downloaded state are summed over the tasks on every call rather
 * than stored.
 */
package com.tc.download;

import android.os.Handler;
import android.os.Looper;

import com.tc.TCStatusListener;
import com.tc.TCUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One downloadable data package made of its tasks, unzipped into localDataRoot. The UI polls the
 * state flags and sizes; the service queues start() so one entry downloads at a time.
 */
public class TCDownloadData {

	private String localDataRoot;
	private TCDownloadService tcDownloadService;
	private ArrayList<TCDownloadTask> tcDownloadTasks = new ArrayList<TCDownloadTask>();
	private TCDownloadTask.OnTCDownloadDoneListener onTCDownloadDoneListener;
	private volatile boolean downloading, unzipping;
	private Handler handler = new Handler(Looper.getMainLooper());

	public TCDownloadData(String localDataRoot, TCDownloadService tcDownloadService) {
		this.localDataRoot = localDataRoot;
		this.tcDownloadService = tcDownloadService;
	}

	/** The listener is told on the main thread when every task that had a package downloaded it. */
	protected void init(ArrayList<TCDownloadTask> tcDownloadTasks,
			TCDownloadTask.OnTCDownloadDoneListener onTCDownloadDoneListener) {
		this.tcDownloadTasks = tcDownloadTasks;
		this.onTCDownloadDoneListener = onTCDownloadDoneListener;
	}

	public TCDownloadService getTCDownloadService() {
		return tcDownloadService;
	}

	public void start() {
		// Any busy state makes start a no-op, so repeated taps never queue the entry twice.
		if (downloading || unzipping || isWaiting()) {
			return;
		}
		tcDownloadService.addDownload(this);
	}

	/** Leaves the queue, or ends the running download; its temp file stays for a resume. */
	public void stop() {
		tcDownloadService.removeDownload(this);
		for (TCDownloadTask task : tcDownloadTasks) {
			task.stop();
		}
	}

	/** Stops and removes the installed data with its version files and cache. */
	public void delete() {
		stop();
		TCUtil.deleteFile(localDataRoot);
	}

	public boolean isDownloaded() {
		for (TCDownloadTask task : tcDownloadTasks) {
			// A task with no version file reads 0, so one uninstalled task makes the whole entry
			// count as not downloaded.
			if (task.getCurrent() <= 0) {
				return false;
			}
		}
		// With no tasks the loop proves nothing, so an empty entry counts as not downloaded.
		return !tcDownloadTasks.isEmpty();
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isUnzipping() {
		return unzipping;
	}

	public boolean isWaiting() {
		return tcDownloadService.isWaiting(this);
	}

	/** An installed package with a newer version to download. */
	public boolean hasUpdate() {
		if (!isDownloaded()) {
			return false;
		}
		for (TCDownloadTask task : tcDownloadTasks) {
			// Example: installed version 5 with upgradeTo 7 is an update. download can raise
			// upgradeTo when the server reports a newer version.
			if (task.getUpgradeTo() > task.getCurrent()) {
				return true;
			}
		}
		return false;
	}

	public long getDownloadedSize() {
		long size = 0;
		for (TCDownloadTask task : tcDownloadTasks) {
			size += task.getDownloadedSize();
		}
		return size;
	}

	/** Size of the package being (or to be) downloaded. */
	public long getTotalSize() {
		long size = 0;
		for (TCDownloadTask task : tcDownloadTasks) {
			size += task.getTotalSize();
		}
		return size;
	}

	/** Size of the full package, as given when the tasks were made. */
	public long getFirstSize() {
		long size = 0;
		for (TCDownloadTask task : tcDownloadTasks) {
			size += task.getFirstSize();
		}
		return size;
	}

	/** Called by the service on the main thread when it is this entry's turn. */
	void runDownload() {
		downloading = true;
		for (TCDownloadTask task : tcDownloadTasks) {
			// Clears each task's stopped flag on this thread before the worker starts, so a stop
			// left over from an earlier run does not end this one.
			task.prepare();
		}
		new Thread() {
			@Override
			public void run() {
				boolean done = false, ok = true;
				for (TCDownloadTask task : tcDownloadTasks) {
					// Tasks run in list order. A failed or stopped task breaks out of the loop,
					// and later tasks are left unfetched.
					int result = task.download();
					if (result == TCDownloadTask.DONE) {
						done = true;
					} else if (result != TCDownloadTask.UP_TO_DATE) {
						ok = false;
						break;
					}
				}
				// The listener fires only when no task failed and at least one fetched a package.
				// If every task is UP_TO_DATE, done stays false and the listener is not called.
				final boolean finished = ok && done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						// Hands the turn to the next waiting entry before the listener runs,
						// whatever the outcome.
						tcDownloadService.onDownloadFinished(TCDownloadData.this);
						if (finished && onTCDownloadDoneListener != null) {
							onTCDownloadDoneListener.onTCDownloadDone(true);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Unzips each task's finished package into localDataRoot and records its version, then tells
	 * the listener on the main thread.
	 */
	protected void doUnzip(final TCStatusListener tcStatusListener) {
		unzipping = true;
		new Thread() {
			@Override
			public void run() {
				boolean ok = true;
				for (TCDownloadTask task : tcDownloadTasks) {
					File file = task.getPackageFile();
					if (file == null) {
						continue;
					}
					boolean unzipped = unzip(file, localDataRoot);
					// A broken package is dropped so the next start downloads it again.
					file.delete();
					if (unzipped) {
						// The version is written only after a good unzip, so getCurrent keeps the
						// old version when extraction fails.
						task.onUnzipped();
					} else {
						ok = false;
					}
				}
				final boolean status = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						unzipping = false;
						if (tcStatusListener != null) {
							tcStatusListener.onTCStatus(status, TCDownloadData.this);
						}
					}
				});
			}
		}.start();
	}

	private static boolean unzip(File zipFile, String root) {
		ZipInputStream zis = null;
		try {
			// The canonical root gets a trailing separator so that a sibling directory whose name
			// merely starts with the root's name fails the prefix test below.
			String rootPath = new File(root).getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				// An entry that resolves outside the root, for example through ../ in its name,
				// ends the unzip as a failure. Files already written stay.
				if (!out.getCanonicalPath().startsWith(rootPath)) {
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((n = zis.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(zis);
		}
	}

	/**
	 * Closes quietly: a null argument and close errors are ignored. TCDownloadTask uses it too.
	 */
	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
