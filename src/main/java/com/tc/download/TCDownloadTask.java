/*
 * Fetches one versioned package. download asks the subclass for the newest version and for the
 * URL, then compares the version with the version file. It reuses a finished zip if one is
 * present; otherwise it streams into a .tmp file that is renamed to .zip only when complete. File
 * names carry both versions, so each current-to-target step has its own temp file and zip. Size
 * and progress fields are volatile because the worker writes them while the UI reads them.
 */
package com.tc.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one package over HTTP into cacheDir as a temp file, resuming it with a Range request.
 * The installed version is kept in localDataRoot + filePrefix + "timestamp".
 */
public abstract class TCDownloadTask {

	public interface OnTCDownloadDoneListener {
		void onTCDownloadDone(boolean ok);
	}

	/**
	 * Results of download(). Only DONE leaves a package for unzipping.
	 */
	static final int DONE = 0, UP_TO_DATE = 1, FAILED = 2, STOPPED = 3;

	private String cacheDir, filePrefix, localDataRoot;
	private volatile int upgradeTo;
	private volatile long updateSize;
	private long firstSize;
	private volatile long downloadedSize, totalSize;
	private volatile boolean stopped;
	private volatile File packageFile;

	public TCDownloadTask(String cacheDir, String filePrefix, String localDataRoot, int upgradeTo,
			long updateSize) {
		this.cacheDir = cacheDir;
		this.filePrefix = filePrefix;
		this.localDataRoot = localDataRoot;
		this.upgradeTo = upgradeTo;
		this.updateSize = updateSize;
		// firstSize keeps the size given at construction, while setUpdateSize can later change
		// updateSize.
		this.firstSize = updateSize;
	}

	/** Newest version on the server, or 0 to keep upgradeTo. Runs off the UI thread. */
	protected abstract int onUpdateLatestTimeStamp();

	/** URL of the package from getCurrent() to getUpgradeTo(). Runs off the UI thread. */
	protected abstract String onDownload();

	/** The installed version, 0 when none. */
	public int getCurrent() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(localDataRoot + filePrefix + "timestamp"));
			// A missing, empty or non-numeric file ends in the catch and reads as version 0.
			return Integer.parseInt(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		} finally {
			TCDownloadData.close(reader);
		}
	}

	public int getUpgradeTo() {
		return upgradeTo;
	}

	public void setUpgradeTo(int upgradeTo) {
		this.upgradeTo = upgradeTo;
	}

	public void setUpdateSize(long updateSize) {
		this.updateSize = updateSize;
	}

	long getDownloadedSize() {
		return downloadedSize;
	}

	long getTotalSize() {
		// Until a response gives Content-Length, the size passed in stands for the total.
		return totalSize > 0 ? totalSize : updateSize;
	}

	long getFirstSize() {
		return firstSize;
	}

	File getPackageFile() {
		return packageFile;
	}

	void prepare() {
		stopped = false;
	}

	void stop() {
		stopped = true;
	}

	/** Records the unzipped package's version as installed. */
	void onUnzipped() {
		packageFile = null;
		totalSize = 0;
		FileWriter writer = null;
		try {
			new File(localDataRoot).mkdirs();
			writer = new FileWriter(localDataRoot + filePrefix + "timestamp");
			writer.write(String.valueOf(upgradeTo));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			TCDownloadData.close(writer);
		}
	}

	/** Runs on the download thread; returns DONE with getPackageFile() set, or why not. */
	int download() {
		int latest = onUpdateLatestTimeStamp();
		if (latest > 0) {
			upgradeTo = latest;
		}
		int current = getCurrent();
		if (current >= upgradeTo) {
			return UP_TO_DATE;
		}
		// Example: prefix map_, current 3 and upgradeTo 5 give map_3_5.tmp and map_3_5.zip under
		// cacheDir.
		String name = cacheDir + filePrefix + current + "_" + upgradeTo;
		File zip = new File(name + ".zip");
		if (zip.exists()) {
			packageFile = zip;
			return DONE;
		}
		new File(cacheDir).mkdirs();
		File temp = new File(name + ".tmp");
		// length() is 0 for a missing file, so a fresh download starts at byte 0.
		long start = temp.length();
		downloadedSize = start;
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			String url = onDownload();
			if (url == null || stopped) {
				return stopped ? STOPPED : FAILED;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 means the server ignored the Range header and sends the whole file, so the
				// temp file is overwritten from the start.
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code == 416) {
					// The temp file does not fit the package any more: start over next time.
					temp.delete();
				}
				return FAILED;
			}
			long length = -1;
			String contentLength = connection.getHeaderField("Content-Length");
			if (contentLength != null) {
				length = Long.parseLong(contentLength.trim());
			}
			// Example: resuming at 400 with Content-Length 600 gives a total of 1000. Without the
			// header the total is 0, and the completeness check below is skipped.
			totalSize = length >= 0 ? start + length : 0;
			downloadedSize = start;
			is = connection.getInputStream();
			os = new FileOutputStream(temp, start > 0);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				if (stopped) {
					// Returning here leaves the partial temp file on disk, so the next run resumes
					// from its length.
					return STOPPED;
				}
				os.write(buffer, 0, n);
				downloadedSize += n;
			}
			os.close();
			os = null;
			// A short body leaves the temp file in place to resume later. A failed rename also
			// counts as failure.
			if (totalSize > 0 && downloadedSize < totalSize || !temp.renameTo(zip)) {
				return FAILED;
			}
			packageFile = zip;
			return DONE;
		} catch (Exception e) {
			e.printStackTrace();
			return stopped ? STOPPED : FAILED;
		} finally {
			TCDownloadData.close(os);
			TCDownloadData.close(is);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
