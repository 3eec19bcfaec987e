package com.lenovo.pay.mobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the download thread's messages (4113, "result") to the request's callback on the looper.
 */
class HttpFinishHandler extends Handler {
	final HttpDownloadThread thread;

	HttpFinishHandler(HttpDownloadThread thread, Looper looper) {
		super(looper);
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 4113 && thread.getRequest().getCallback() != null) {
			thread.getRequest().getCallback().finishCallback(thread.getRequest(), msg.getData().getInt("result"));
		}
	}
}
