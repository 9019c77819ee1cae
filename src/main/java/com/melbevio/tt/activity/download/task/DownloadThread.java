/*
 * Worker thread that downloads one fixed-size block of a file, writes it at the block's offset and
 * reports byte counts back to its DownloadSession. threadIndex is 1-based and downloaded is the
 * byte count already present in the block, so a thread can resume part-way. In mode 1 the thread
 * opens its own ranged request; other modes read from a connection supplied by the caller.
 * activeThreads is a shared static map that DownloadProgressListener reads as the total size for
 * each download name.
 */
package com.melbevio.tt.activity.download.task;

import com.melbevio.tt.activity.download.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadThread extends Thread {
	public static Map activeThreads = new HashMap();
	private int threadIndex = -1;
	private File file;
	private DownloadSession task;
	private HttpURLConnection connection;
	private int blockSize;
	/**
	 * Bytes of this block already written; any failure sets it to -1.
	 */
	private int downloaded;
	private boolean finished = false;
	private int mode;
	private URL url;

	public DownloadThread(DownloadSession task, URL fileURL, File fileObject, int blockSize, int endPosition,
			int threadIndex, HttpURLConnection urlConnection, int tType) {
		this.url = fileURL;
		this.file = fileObject;
		this.blockSize = blockSize;
		this.task = task;
		this.threadIndex = threadIndex;
		this.downloaded = endPosition;
		this.connection = urlConnection;
		this.mode = tType;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getDownloaded() {
		return downloaded;
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		long lastUpdate = 0;
		int startPosition = 0;
		int endPosition = 0;
		// A block that is already complete does no work and leaves finished false.
		if (downloaded < blockSize) {
			try {
				if (mode == 1) {

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod(Constants.REQUEST_METHOD);
					conn.setRequestProperty(Constants.FIRST_HEADER_NAME, Constants.FIRST_HEADER_VALUE);
					conn.setRequestProperty(Constants.SECOND_HEADER_NAME, Constants.SECOND_HEADER_VALUE);
					conn.setRequestProperty(Constants.URL_HEADER, url.toString());
					conn.setRequestProperty(Constants.THIRD_HEADER_NAME, Constants.THIRD_HEADER_VALUE);


					// Request only the rest of this thread's block.
					startPosition = blockSize * (threadIndex - 1) + downloaded;
					// With blockSize 1000, threadIndex 2 and 300 bytes done, the range is
					// 1300-1999; the end is inclusive, hence the minus one.
					endPosition = (blockSize * threadIndex - 1);
					conn.setRequestProperty(Constants.RANGE_HEADER,
							Constants.RANGE_UNIT+"=" + startPosition + "-" + endPosition);

					conn.setRequestProperty(Constants.FOURTH_HEADER_NAME, Constants.FOURTH_HEADER_VALUE);
					conn.setRequestProperty(Constants.FIFTH_HEADER_NAME, Constants.FIFTH_HEADER_VALUE);

					inputStream = conn.getInputStream();
				} else {
					// In other modes startPosition stays 0, so the supplied stream is written from
					// the start of the file.
					inputStream = this.connection.getInputStream();
				}

				byte[] buffer = new byte[15360];
				RandomAccessFile outFile = new RandomAccessFile(file, Constants.FILE_ACCESS_MODE);

				// Seeking to the block's own offset lets several threads write the same file
				// without overlapping.
				outFile.seek(startPosition);
				// Cancellation is checked only between reads, so a blocked read delays stopping.
				while (!this.task.isCancelled()) {
					int bytesRead = inputStream.read(buffer, 0, 15360);
					if (bytesRead == -1) {
						break;
					}
					outFile.write(buffer, 0, bytesRead);

					this.downloaded = (bytesRead + this.downloaded);
					long logTime = System.currentTimeMillis();
					// Piece progress is reported at most once every 800 ms, while the byte count
					// below is updated after every read.
					if (logTime - lastUpdate > 800L)
					{
						lastUpdate = logTime;
						task.updatePieceProgress(threadIndex, downloaded);
					}
					task.setDownloadedBytes(downloaded);

				}

				outFile.close();
				inputStream.close();

				// finished is also set when the loop ends because of cancellation.
				finished = true;
			} catch (Exception e) {
				this.downloaded = -1;
			}
		}
	}
}
