/*
 * Builds a DownloadJob for the url and file, then runs it with a ProgressForwarder as listener.
 * Jobs are shared through static fields: currentJob holds the latest job, activeJobs collects
 * mode-1 jobs, and progressMap holds per-file progress text written by ProgressForwarder.
 */
package com.melbevio.tt.activity.r.store;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements Runnable {

	public static DownloadJob currentJob;
	public static Map progressMap = new HashMap();
	public static List activeJobs = new ArrayList();
	private int attempts = 0;
	private String prefKey;
	String url;
	private File saveFile;
	Context context;
	private int mode;
	int taskType;
	String fileName;

	public DownloadTask(String url, File saveFile, Context context, int mode,
			String prefKey, int taskType, String fileName) {
		this.taskType = taskType;
		this.fileName = fileName;
		this.prefKey = prefKey;
		this.context = context;
		this.url = url;
		this.saveFile = saveFile;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			// For a mode other than 1 or 2 the previous currentJob is reused; if there is none,
			// the startDownload call throws and the catch below runs.
			DownloadJob job = currentJob;
			if (mode == 1) {
				job = new DownloadJob(context
						.getApplicationContext(), url, saveFile, 1, mode,
						prefKey, taskType, fileName);
				currentJob = job;
				if (!activeJobs.contains(job))
					activeJobs.add(job);
			} else if (mode == 2) {
				job = new DownloadJob(context
						.getApplicationContext(), url, saveFile, 1, mode,
						prefKey, taskType, fileName);
				currentJob = job;
			}
			job.startDownload(new ProgressForwarder(this));
		} catch (Exception e) {
			// Any exception starts over through DownloadStarter in mode 1, which checks the
			// network again and creates a fresh job on a new thread.
			DownloadStarter.startDownload(url, context, 1, prefKey, taskType,
					fileName);
		}
	}
}
