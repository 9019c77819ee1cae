/*
 * Sends a usage report to the remote config service on a background thread and keeps it for a
 * later attempt when sending fails. buildReport runs in doInBackground and stores the assembled
 * text in reportBuffer, which handleResult then reads on the main thread, so both must run in that
 * order on the same instance.
 */
package com.melbevio.tt.activity.download;

import android.content.Context;
import android.os.AsyncTask;

import com.melbevio.tt.activity.download.model.ConfigResponse;
import com.melbevio.tt.activity.download.util.AppUtils;
import com.melbevio.tt.activity.download.util.EventLogger;

class ReportTask extends AsyncTask {
	private Context context;
	private int mode;
	private int index;
	private StringBuffer reportBuffer;

	public ReportTask(TaskLauncher launcher,
                      Context context, int mode, int index) {
		this.context = context;
		this.mode = mode;
		this.index = index;
	}

	/**
	 * Joins any pending report with the new mode,index pair: pending "5,1" with mode 9 and index 1
	 * gives "5,1;9,1". Mode -1001 resends only the pending report.
	 */
	protected ConfigResponse buildReport(Void[] params) {
		RemoteConfigManager remoteConfigManager = RemoteConfigManager
				.getInstance(this.context);

		this.reportBuffer = new StringBuffer();
		String pendingReport = AppUtils.getPendingReport(this.context);
		if (this.mode != -1001) {
			if (!"".equals(pendingReport)) {
				this.reportBuffer.append(pendingReport);
				this.reportBuffer.append(";");
			}
			this.reportBuffer.append(this.mode);
			this.reportBuffer.append(",");
			this.reportBuffer.append(this.index);
		} else {
			this.reportBuffer.append(pendingReport);
		}

		EventLogger.log(this.reportBuffer.toString());

		ConfigResponse response = remoteConfigManager
				.fetchConfigInfo(this.reportBuffer.toString());
		return response;
	}

	// Keeps the report for a later attempt unless the server accepted it.
	protected void handleResult(ConfigResponse response) {
		super.onPostExecute(response);

		// A null response and a non-zero status both count as failure.
		if ((response == null)
				|| ((response != null) && (response.status != 0))) {
			String report = null;
			if (this.reportBuffer != null)
				report = this.reportBuffer.toString();

			// The whole buffer, including any earlier pending text, is saved, so it is put in
			// front of the next report.
			AppUtils.savePendingReport(this.context, report);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildReport((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ConfigResponse) result);
	}
}
