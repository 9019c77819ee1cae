/*
 * Keeps the process-wide list of download jobs, mirrors each one into a SQLite table through
 * TaskDao, and hands their requests to a TaskDispatcher. On first use the constructor reloads
 * saved rows, drops finished, blank, expired or duplicate jobs, and keeps the rest as STOPPED.
 * addTask, removeTask, deleteTask, pauseTask and updateTask lock the list itself, and the add,
 * remove, delete and update methods also write the table.
 */
package com.melbevio.tt.activity.download4;

import android.content.Context;

import com.melbevio.tt.activity.net.http.TaskDispatcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	private static DownloadManager instance;
	Context context;
	private boolean paused;
	private TaskDispatcher store;
	private TaskDao dbHelper;
	private boolean stopped;
	private LinkedList tasks;

	/**
	 * Returns null until getInstance has run once.
	 */
	public static DownloadManager getCurrent() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; it keeps the
	 * application context rather than the caller's.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = new DownloadManager(context);
		}
		return instance;
	}

	private TaskEntity toEntity(DownloadJob task) {
		TaskEntity te = new TaskEntity();
		te.url = task.getUrl();
		te.filePath = (task.getTargetFile() == null ? "" : task.getTargetFile()
				.toString());
		te.kind = task.getState();
		te.priority = task.getTotalBytes();
		te.state = task.getDownloadedBytes();
		te.etag = task.getContentType();
		te.md5 = task.getETag();
		te.retries = task.getKind();
		te.tag = task.getLabel();
		te.timestamp = task.getCreatedTime();
		return te;
	}

	public boolean isQueued(DownloadJob task) {
		return this.tasks.contains(task);
	}

	public DownloadJob findTask(DownloadJob task) {
		synchronized (this.tasks) {
			Iterator<DownloadJob> i = this.tasks.iterator();
			while (i.hasNext()) {
				DownloadJob dt = i.next();
				if (dt.equals(task))
					return dt;
			}
			return null;
		}
	}

	public boolean isPaused() {
		return this.paused;
	}

	private DownloadManager(Context context) {
		instance = this;
		this.context = context;
		this.store = new TaskDispatcher();
		this.tasks = new LinkedList();
		this.dbHelper = new TaskDao(context);
		// Restore saved tasks; finished, empty or expired ones are removed.
		for (TaskEntity entity : (List<TaskEntity>) dbHelper.queryAll()) {
			DownloadJob task = new DownloadJob(context, entity);
			int state = task.getState();
			// Finished tasks and blank URLs are removed; a null URL is not blank and is kept.
			if ((state == DownloadJob.FINISHED) || (task.getUrl() != null
					&& "".equals(task.getUrl().trim()))) {
				deleteTask(task);
			} else {
				// Tasks older than 30 days are dropped.
				boolean tempresume = System.currentTimeMillis()
						- task.getCreatedTime() > 30L * 24 * 60 * 60 * 1000;
				if (tempresume) {
					deleteTask(task);
				} else {
					switch (state) {
					case DownloadJob.QUEUED:
					case DownloadJob.DOWNLOADING:
					case DownloadJob.PAUSED:
						// No break: these become STOPPED and then fall through to be queued like
						// any other state.
						task.setState(DownloadJob.STOPPED);
					default:
						if (!isQueued(task)) {
							this.tasks.add(task);
						} else {
							deleteTask(task);
						}
					}
				}
			}
		}
		for (DownloadJob task : (LinkedList<DownloadJob>) this.tasks) {
		}
	}

	/**
	 * Adds the job to the list, writes its row and submits its request, all under the list lock.
	 */
	void addTask(DownloadJob task) {
		synchronized (this.tasks) {
			this.tasks.add(task);
			this.dbHelper.insert(toEntity(task));
			this.store.submit(task.getRequest());
		}
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	public List getTasks() {
		return this.tasks;
	}

	/**
	 * Unlike deleteTask, this touches the table and the request only when the job was in the list.
	 */
	public void removeTask(DownloadJob task) {
		synchronized (this.tasks) {
			if (this.tasks.remove(task)) {
				this.dbHelper.delete(toEntity(task));
				task.getRequest().cleanup();
			}
			return;
		}
	}

	public void deleteTask(DownloadJob task) {
		synchronized (this.tasks) {
			this.tasks.remove(task);
			this.dbHelper.delete(toEntity(task));
			task.getRequest().cleanup();
			return;
		}
	}

	/**
	 * For a listed job, resets its request and submits it to the dispatcher again; other jobs are
	 * ignored.
	 */
	void pauseTask(DownloadJob task) {
		synchronized (this.tasks) {
			if (this.tasks.contains(task)) {
				task.getRequest().reset();
				this.store.submit(task.getRequest());

			}
			return;
		}
	}

	/**
	 * Only listed jobs have their row rewritten.
	 */
	public void updateTask(DownloadJob task) {
		synchronized (this.tasks) {
			if (this.tasks.contains(task)) {
				this.dbHelper.update(toEntity(task));
			}
		}
	}
}
