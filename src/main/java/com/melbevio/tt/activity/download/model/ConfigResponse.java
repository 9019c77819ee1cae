package com.melbevio.tt.activity.download.model;

/**
 * The promotion server's answer to a click report.
 */
public class ConfigResponse {
	/** 0 when the server accepted the report. */
	public int status = -1;
}
