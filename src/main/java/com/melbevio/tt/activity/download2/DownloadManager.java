/*
 * Keeps a single process-wide list of download jobs, mirrored in the database through DownloadDao
 * and passed to a DownloadStore for their responses. On creation it reloads saved rows, skips
 * finished jobs and turns queued, downloading or paused ones into stopped ones. addTask,
 * removeTask, refreshTask and updateTask all lock on the task list, so the list, the rows and the
 * store change together.
 */
package com.melbevio.tt.activity.download2;

import android.content.Context;

import com.melbevio.tt.activity.common.http.DownloadStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager{
	
	/**
	 * Stores the application context, so the singleton does not keep the caller's context alive.
	 */
	public static synchronized DownloadManager getInstance(Context context){
		if(instance == null){
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}
	private DownloadManager(Context context){
		// Set before the saved jobs are rebuilt, so the no-argument getInstance already returns
		// this object during construction.
		instance = this;
		this.context = context;
		
		store = new DownloadStore();
		tasks = new LinkedList();
		dao = new DownloadDao(context);
		List<DownloadInfo> list = dao.queryAll();
		
		for (DownloadInfo downloadInfo : list) {
			DownloadJob dl = new DownloadJob(context, downloadInfo);
			int state = dl.getState();
			
			if(state != DownloadJob.FINISHED){
				switch(state){
				case DownloadJob.QUEUED:
				case DownloadJob.DOWNLOADING:
				case DownloadJob.PAUSED:
					dl.setState(DownloadJob.STOPPED);
					break;
				}
				tasks.add(dl);	
			}
		}
		
		for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			DownloadJob job = (DownloadJob) iterator.next();
		}
		
	}
	private DownloadStore store;
	private LinkedList tasks;
	private DownloadDao dao;
	private boolean stopped;
	private boolean finished;
	
	public static DownloadManager getInstance(){
		return instance;
	}
	private static DownloadManager instance;
	Context context;

	/**
	 * A job with no file is stored with an empty path. Together, url and path are the key that the
	 * DAO's update and delete use.
	 */
	private DownloadInfo toDownloadInfo(DownloadJob job){
		DownloadInfo info = new DownloadInfo();
		info.url = job.getUrl();
		info.path = job.getFile() == null? "" : job.getFile().toString();
		info.state =  job.getState();
		info.total = job.parseTotalLength();
		info.downloaded = job.getDownloadedBytes();
		info.contentType = job.getContentType();
		info.eTag = job.getETag();
		info.kind = job.getKind();
		info.label = job.getLabel();
		return info;
	}
	
	/**
	 * Returns the stored instance that equals the argument, not the argument itself, or null when
	 * none matches.
	 */
	public DownloadJob findTask(DownloadJob task) {
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadJob t = (DownloadJob) tasks.get(i);
				if (t.equals(task)) {
					return t;
				}
			}

		}
		return null;
	}

	void addTask(DownloadJob task) {
		synchronized (tasks) {
			tasks.add(task);
			dao.insert(toDownloadInfo(task));

			store.add(task.getResponse());
		}
	}
	public boolean isStopped() {
		return stopped;
	}
	public void removeTask(DownloadJob task) {
		synchronized (tasks) {
			if (tasks.remove(task)) {
				dao.delete(toDownloadInfo(task));
				task.getResponse().close();
			}
		}
	}
	public boolean isFinished() {
		return finished;
	}
	/**
	 * Returns the list itself, so the caller sees later changes.
	 */
	public List getTasks() {
		return tasks;
	}
	void refreshTask(DownloadJob job) {
		synchronized (tasks) {
			if (tasks.contains(job)) {
				job.getResponse().reconnect();
				store.add(job.getResponse());
			}
		}


	}

	public void updateTask(DownloadJob task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				dao.update(toDownloadInfo(task));
			}
		}
	}
}
