/*
 * Drives one HTTP download into a temporary file next to its target, reacting to NetTask status
 * callbacks and reporting to a DownloadManager and a DownloadListener2. start queues the job with
 * the manager. A 200 status switches to DOWNLOADING and streams the body through saveStream, and
 * failures go to handleError, which restarts with a fresh request before finally stopping. When
 * kind equals QUEUED, the Range header asks for bytes from the temp file's current length so the
 * download resumes; otherwise it starts at 0.
 */
package com.melbevio.tt.activity.download4;

import android.content.Context;

import com.melbevio.tt.activity.download3.util.Constants;
import com.melbevio.tt.activity.net.http.HttpTask;
import com.melbevio.tt.activity.net.http.NetTask;
import com.melbevio.tt.activity.net.http.RequestParams;
import com.melbevio.tt.activity.net.http.StatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadJob implements StatusListener {
	
	private NetTask info;
	private DownloadListener2 listener;
	private DownloadManager manager;
	private BufferedInputStream stream;
	private Object tag;
	public final static int NONE = 0;
	public final static int QUEUED = 1;
	public final static int DOWNLOADING = 2;
	public final static int PAUSED = 3;
	public final static int FINISHED = 4;
	public final static int STOPPED = 5;

	private String url;
	private File file;
	private String eTag;
	private int downloadedBytes;
	private int totalBytes;
	private String contentType;
	private int kind;
	private int state;
	private String label;
	private int retryCount;
	private int maxRetries = 3;
	private long createdTime;

	/**
	 * Reads a saved row back; DownloadManager.toEntity stores the fields under these column names.
	 */
	DownloadJob(Context context, TaskEntity downloadInfo) {
		info = new HttpTask(context, new RequestParams(downloadInfo.url));
		manager = DownloadManager.getCurrent();
		url = downloadInfo.url;
		file = new File(downloadInfo.filePath);
		downloadedBytes = downloadInfo.state;
		totalBytes = downloadInfo.priority;
		state = downloadInfo.kind;
		contentType = downloadInfo.etag;
		eTag = downloadInfo.md5;
		kind = downloadInfo.retries;
		label = downloadInfo.tag;
		createdTime = downloadInfo.timestamp;
	}


	/**
	 * Needs DownloadManager.getCurrent() to be set, because the request is built from its context.
	 * totalBytes of -1 makes getTotalBytes read the total from the Content-Range header.
	 */
	public DownloadJob(String url, File file, int kind) {
		this.file = file;
		this.url = url;
		info = new HttpTask(DownloadManager.getCurrent().context, new RequestParams(url));
		createdTime = System.currentTimeMillis();
		totalBytes = -1;
		state = NONE;
		this.kind = kind;
		init();
	}


	private void saveStream(InputStream source){
		RandomAccessFile output = null;
		try {
			File tempFile = new File(file.getAbsolutePath() + Constants.TEMP_SUFFIX);
			output = new RandomAccessFile(tempFile, Constants.RANDOM_ACCESS_MODE);
			// When kind is QUEUED, the HEADER_ACCEPT_RANGES value must equal RANGE_UNIT, ignoring
			// case. Otherwise kind drops to 0 and handleError restarts the download from byte 0.
			if(kind == QUEUED) {
				String acceptRanges = (String) info.getHeaders().get(Constants.HEADER_ACCEPT_RANGES);
				if(Constants.RANGE_UNIT.equalsIgnoreCase(acceptRanges)) {
					String values = (String) info.getHeaders().get(Constants.HEADER_CONTENT_RANGE);

					if(values != null) {
						String []params = parseRange(values);
						// The returned range must start exactly at the temp file's length, for
						// example "bytes 500-999/1000" with a 500-byte file, or it fails into
						// handleError. Without a Content-Range value no seek happens and writing
						// begins at offset 0.
						if(Integer.valueOf(params[0]) != getLength(output)) {
							throw new IOException("the range starts elsewhere than the temp file's end");
						}
						if(Integer.valueOf(params[0]) == getLength(output)) {
							output.seek(getLength(output));
						}
					}
				}else {
					kind = 0;
					handleError(null);
					// returns here; the finally block below still closes the streams
					return;
				}
			}
			int readBytes = 0;
			byte[] buffer = new byte[4096];
			// Reading continues only while the state is DOWNLOADING, so a state change made
			// elsewhere ends the loop after the current chunk. onProgress receives the chunk size,
			// not the running total held in downloadedBytes.
			while (state == DOWNLOADING && (readBytes = source.read(buffer)) != -1) {
				output.write(buffer, 0, readBytes);
				downloadedBytes += readBytes;
				if (listener != null) {
					listener.onProgress(this, (long) readBytes);
				}
			}
			// The rename happens whenever the loop ends, but FINISHED is set only when the loop
			// ended at end of stream (-1).
			tempFile.renameTo(file);
			if (readBytes == -1)
				setState(FINISHED);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
		} finally {
			if (source != null)
				try {source.close();} catch (IOException e) {e.printStackTrace();}
			if (output != null)
				try {output.close();} catch (IOException e) {e.printStackTrace();}
			info.cleanup();
		}

	}
	
	/**
	 * With maxRetries at 3, failures with retryCount at 0, 1 and 2 each restart, and the fourth
	 * resets the count and sets STOPPED. The count is not cleared on success, so failures add up
	 * over the job's life.
	 */
	private void handleError(Exception error) {
		if (retryCount++ < maxRetries) {
			restart();
		} else {
			retryCount = 0;
			setState(STOPPED);
		}
	}

	private int mapState(int state) {
		return state;
	}
	/**
	 * Registers this job as the request's listener and sets the Range header. For example, a
	 * 2048-byte temp file gives RANGE_UNIT=2048- when kind is QUEUED, and RANGE_UNIT=0- otherwise,
	 * with downloadedBytes set to match.
	 */
	private void init() {
		info.setListener(this);
		if(kind == QUEUED){
			long localLength = getLocalLength();
			downloadedBytes = (int)localLength;
			String value = Constants.RANGE_UNIT + "=" + localLength + "-";
			info.getParams().setHeader(Constants.HEADER_RANGE, value);
		}else{
			downloadedBytes = 0;
			String value = Constants.RANGE_UNIT + "=0-";
			info.getParams().setHeader(Constants.HEADER_RANGE, value);
		}
		
		manager = DownloadManager.getCurrent();
	}

	private void restart() {
		// A fresh HttpTask is needed because saveStream cleaned up the old one; init registers this
		// job as its listener again.
		info = new HttpTask(DownloadManager.getCurrent().context, new RequestParams(url));
		resetParams();
		init();
		setState(QUEUED);
		manager.pauseTask(this);
	}
	
	private void resetParams(){
		if(info != null){
			info.getParams().setHeader(Constants.HEADER_KEY_A, Constants.HEADER_VALUE_A);
			info.getParams().setHeader(Constants.HEADER_KEY_B, Constants.HEADER_VALUE_B);
			info.getParams().setHeader(Constants.HEADER_KEY_C, Constants.HEADER_VALUE_C);
			if(kind == QUEUED){
				long localLength = getLocalLength();
				downloadedBytes = (int)localLength;
				String value = Constants.RANGE_UNIT + "=" + localLength + "-";
				info.getParams().setHeader(Constants.HEADER_RANGE, value);
			}else{
				String value = Constants.RANGE_UNIT + "=0-";
				info.getParams().setHeader(Constants.HEADER_RANGE, value);
				downloadedBytes = 0;
			}
			info.getParams().setHeader(Constants.HEADER_KEY_D, Constants.HEADER_VALUE_D);
			info.getParams().setHeader(Constants.HEADER_KEY_E, Constants.HEADER_VALUE_E);
		}
	}

	public long getLength(RandomAccessFile output) throws IOException {
		return output.length();
	}


	public String getLabel() {
		return label;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Skips the first six characters of a Content-Range value and splits on - or /, so "bytes
	 * 0-99/200" gives 0, 99 and 200.
	 */
	public String[] parseRange(String values) {
		return values.substring(6).split("[-/]");
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when the state is unchanged, so the manager and the listener hear only of real
	 * transitions.
	 */
	void setState(int state) {
		if (state != this.state) {
			this.state = state;
			// && binds tighter than ||: stop when finishing while the manager is stopped, or when
			// stopping while it is paused. Otherwise persist the new state.
			if (state == FINISHED && manager.isStopped() || state == STOPPED
					&& manager.isPaused()) {
				stop();
			} else {
				manager.updateTask(this);
			}
			if (listener != null) {
				listener.onStatus(this, mapState(state));
			}
		}
	}

	public NetTask getRequest() {
		return info;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
	
	public File getTargetFile(){
		return file;
	}

	/**
	 * A target already on disk finishes at once. Otherwise only a NONE job acts: it is added when
	 * the manager holds no equal job, or when the equal job is FINISHED or STOPPED and this job
	 * has a file.
	 */
	public void start() {
		if(existsOnDisk()){
			setState(FINISHED);
		}else{
			switch(state){
				case NONE:
					DownloadJob task = manager.findTask(this);
					if(task == null){
						downloadedBytes = 0;
						setState(QUEUED);
						manager.addTask(this);
					}else if(task.state == FINISHED || task.state == STOPPED){
						if(file != null){
							setState(QUEUED);
							manager.addTask(this);
						}
					}
					break;
			}
		}
	}
	
	public void retryIfNeeded() {
		switch (state) {
		case STOPPED:
		case PAUSED:
			restart();
			break;
		}
	}
	
	/**
	 * Jobs are equal when url and target file match. A job with a null url or file equals nothing,
	 * not even itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof DownloadJob){
			DownloadJob task = (DownloadJob) obj;
			String url = getUrl();
			return url != null && file != null && url.equals(task.getUrl()) && file.equals(task.getTargetFile());
		}
		return false;
	}

	public void stop() {
		setState(NONE);
		manager.removeTask(this);
	}
	public int getState() {
		return state;
	}
	
	/**
	 * Parses the total only while it is -1 and the status is 200, from the text after the last /
	 * in Content-Range; for example, "bytes 0-99/5000" gives 5000.
	 */
	public int getTotalBytes() {
		if (info == null) {
			return totalBytes;
		}
		
		if (totalBytes == -1 && info.getStatus() == 200) {
			Map headers = info.getHeaders();
			if (headers != null) {
				String value = (String) headers.get(Constants.HEADER_CONTENT_RANGE);
				if (value != null) {
					totalBytes = Integer.valueOf(value.substring(value.lastIndexOf("/") + 1).trim()).intValue();
				}
			}
		}
		return totalBytes;
	}
	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	public String getContentType() {
		if (contentType == null && info.getStatus() == 200) {
			Map headers = info.getHeaders();
			if (headers != null) {
				contentType = (String) headers.get(Constants.HEADER_CONTENT_TYPE);
			}
		}
		return contentType;
	}
	public String getETag() {
		return eTag;
	}
	public int getKind() {
		return kind;
	}

	public String getUrl() {
		return url;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public Object getTag() {
		return tag;
	}

	public long getLocalLength() {
		File  temp = new File(file.getAbsoluteFile() + Constants.TEMP_SUFFIX);
		return temp.exists() && temp.isFile() ? temp.length() : 0;
	}
	public boolean existsOnDisk() {
		return file != null ? file.exists() : false;
	}
	/**
	 * Only QUEUED and DOWNLOADING jobs react. A 200 starts streaming on the calling thread, -4 and
	 * -3 go to handleError with the request's error, -2 is ignored, and any other code cleans up
	 * the request.
	 */
	@Override
	public void onStatusChanged(NetTask response, int statusCode) {
		switch (state) {
		case QUEUED:
		case DOWNLOADING:
			switch (statusCode) {
			case 200:
				setState(DOWNLOADING);
				InputStream source = response.getContent();
				
				stream = new BufferedInputStream(source, 4096);
				
				// Resetting to -1 makes getTotalBytes parse this response's header instead of
				// keeping an earlier total.
				totalBytes = -1;
				totalBytes = getTotalBytes();
				
				saveStream(stream);
				break;
			case -4:
			case -3:
				handleError(response.getError());
				break;
			case -2:
				break;
			default:
				response.cleanup();
				break;
			}
			break;
		}
	}
	@Override
	public String toString() {
		
		return "[" + getUrl() + " " + file + " " + state + " " + downloadedBytes + " " + totalBytes + "]";
	}


}
