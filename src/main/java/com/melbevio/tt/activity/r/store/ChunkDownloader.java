/*
 * Downloads one byte range of a remote file on its own thread and writes it into place in a local
 * file, reporting progress to its DownloadJob. In mode 1 it opens its own connection with a Range
 * header computed from the chunk index. In any other mode it reads from the connection it was
 * given. Progress reaches the job on every buffer and is persisted at most about every 800 ms.
 * finished, or a downloaded count of -1, tells the caller how the thread ended.
 */
package com.melbevio.tt.activity.r.store;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ChunkDownloader extends Thread {

	/**
	 * Shared by every instance; ProgressForwarder reads contentLengths by url string and casts the
	 * value to int.
	 */
	public static Map chunkMap = new HashMap();
	public static Map contentLengths = new HashMap();
	private URL url;
	private int downloaded;
	private File file;
	private int chunkSize;
	private DownloadJob job;
	private int chunkIndex = -1;
	private boolean finished = false;
	private HttpURLConnection connection;
	private int mode;

	public ChunkDownloader(DownloadJob job, URL url, File file, int chunkSize,
			int downloaded, int chunkIndex, HttpURLConnection connection,
			int mode) {
		this.url = url;
		this.file = file;
		this.chunkSize = chunkSize;
		this.job = job;
		this.chunkIndex = chunkIndex;
		this.downloaded = downloaded;
		this.connection = connection;
		this.mode = mode;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getDownloaded() {
		return downloaded;
	}

	@Override
	public void run() {
		// A chunk that is already complete fetches nothing, and finished stays false.
		if (downloaded < chunkSize) {
			try {
				HttpURLConnection con = null;
				int start = 0;
				byte[] buf = new byte[15360];
				InputStream io = null;
				if (mode == 1) {
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(5000);
					con.setRequestMethod(com.melbevio.tt.activity.market.util.Constants.HTTP_METHOD_GET);
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_ACCEPT,
							com.melbevio.tt.activity.market.util.Constants.ACCEPT_VALUE);
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_ACCEPT_LANGUAGE,
							com.melbevio.tt.activity.market.util.Constants.ACCEPT_LANGUAGE_VALUE);
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_REFERER,
							url.toString());
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_CHARSET,
							com.melbevio.tt.activity.market.util.Constants.CHARSET_VALUE);
					// Chunk indices start at 1. With chunkSize 1000, chunkIndex 2 and downloaded
					// 300, start is 1300 and end is 1999, so a resumed chunk requests only its
					// remaining bytes and the end is inclusive.
					start = chunkSize * (chunkIndex - 1) + downloaded;
					int end = chunkSize * chunkIndex - 1;
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_RANGE,
							com.melbevio.tt.activity.market.util.Constants.RANGE_UNIT + "="
									+ start + "-" + end);
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_USER_AGENT,
							com.melbevio.tt.activity.market.util.Constants.USER_AGENT_VALUE);
					con.setRequestProperty(
							com.melbevio.tt.activity.market.util.Constants.HEADER_CONNECTION,
							com.melbevio.tt.activity.market.util.Constants.CONNECTION_VALUE);
					io = con.getInputStream();
				} else {
					io = connection.getInputStream();
				}
				// Outside mode 1, start stays 0, so writing begins at the start of the file.
				RandomAccessFile raf = new RandomAccessFile(file,
						com.melbevio.tt.activity.market.util.Constants.FILE_MODE);
				raf.seek(start);
				long now = 0;
				// The loop ends at end of stream or on cancellation; a cancelled chunk still
				// closes both streams and is marked finished.
				while (!job.isCancelled()) {
					int len = io.read(buf, 0, 15360);
					if (len == -1)
						break;
					raf.write(buf, 0, len);
					downloaded += len;
					long newTime = System.currentTimeMillis();
					// Because now starts at 0, the first buffer always saves progress, while
					// setDownloadedBytes gets every update.
					if (newTime - now > 800) {
						job.saveChunkProgress(chunkIndex, downloaded);
						now = newTime;
					}
					job.setDownloadedBytes(downloaded);
				}

				raf.close();
				io.close();
				finished = true;
			} catch (Exception e) {

				// Any failure replaces the count with -1 and leaves finished false.
				downloaded = -1;
			}
		}
	}
}
