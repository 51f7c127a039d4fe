/*
 * A serializable record that GoogleDownloader keeps in a map saved with Java serialization.
 * Changing its fields changes the computed serial version, and an older saved map then reads back
 * as empty.
 */
package com.example.servicejar;

import java.io.Serializable;

/**
 * One download record. status: 0 nothing, 1 downloading, 2 downloaded, 3 installed, 4 installed and its file deleted.
 */
public class DownloadEntry implements Serializable {

	public long downloadId;
	public int status;
	public String key;
	public String flag;

	public DownloadEntry(long downloadId, int status, String key, String flag) {
		this.downloadId = downloadId;
		this.status = status;
		this.key = key;
		this.flag = flag;
	}
}
