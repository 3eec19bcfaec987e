/*
 * Routes message 0, which carries the ST string, to activity.handleStData on this handler's
 * thread; other codes are ignored.
 */
package com.lenovo.pay.mobile.activity;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	final PayOverLimitActivity activity;

	ResultHandler(PayOverLimitActivity activity1) {
		super();
		activity = activity1;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 0) {
			activity.handleStData(activity,
					(String) message.obj);
		}
	}
}
