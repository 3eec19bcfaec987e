package com.lenovo.pay.mobile.utils;

/**
 * Told of a download's progress (8) and end (0 done, else the failure code of HttpDownloadThread).
 */
public interface HttpDownloadCallback {
	void finishCallback(HttpDownloadData download, int connState);
}
