/*
 * Plain row holder passed between DownloadManager and TaskDao; priority starts at -1 until set,
 * and toString prints every field except retries, in brackets.
 */
package com.melbevio.tt.activity.download4;

class TaskEntity {
	public int kind;
	public int priority = -1;
	public int state;
	public int retries;
	public long timestamp;
	public String filePath;
	public String etag;
	public String md5;
	public String tag;
	public String url;

	@Override
	public String toString() {
		return "[" + this.url + " " + this.filePath + " " + this.kind + " "
				+ this.state + " " + this.priority + "  " + this.etag + "  "
				+ this.md5 + " " + this.tag + " " + this.timestamp + "]";
	}
}
