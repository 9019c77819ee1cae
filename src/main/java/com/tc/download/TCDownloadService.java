/*
 * Serialises package downloads. addDownload either makes an entry the running one or appends it to
 * a FIFO list, and onDownloadFinished takes the next entry and runs it. All queue methods
 * synchronise on the service object. runningData stays set until the entry reports back, so a
 * stopped download holds the slot until its worker returns.
 */
package com.tc.download;

import com.tc.TCService;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Holds the download entries by id. One entry downloads at a time; the others wait in order.
 */
public class TCDownloadService extends TCService {

	public HashMap<Integer, TCDownloadData> downloadDataHashMap = new HashMap<Integer, TCDownloadData>();

	private LinkedList<TCDownloadData> waitingList = new LinkedList<TCDownloadData>();
	private TCDownloadData runningData;

	@Override
	public void onDestroy() {
		synchronized (this) {
			// The queue is cleared before the running entry is stopped, so its finish callback
			// finds nothing to start.
			waitingList.clear();
			if (runningData != null) {
				runningData.stop();
			}
		}
		super.onDestroy();
	}

	/** Runs the entry at once when nothing downloads, else queues it. */
	synchronized void addDownload(TCDownloadData tcDownloadData) {
		if (runningData == null) {
			runningData = tcDownloadData;
			tcDownloadData.runDownload();
		} else if (runningData != tcDownloadData && !waitingList.contains(tcDownloadData)) {
			waitingList.add(tcDownloadData);
		}
	}

	synchronized void removeDownload(TCDownloadData tcDownloadData) {
		waitingList.remove(tcDownloadData);
	}

	synchronized boolean isWaiting(TCDownloadData tcDownloadData) {
		return waitingList.contains(tcDownloadData);
	}

	/** Called on the main thread when the running entry ends; starts the next waiting one. */
	synchronized void onDownloadFinished(TCDownloadData tcDownloadData) {
		// A report from an entry that is not the running one is ignored.
		if (runningData == tcDownloadData) {
			runningData = waitingList.poll();
			if (runningData != null) {
				runningData.runDownload();
			}
		}
	}
}
