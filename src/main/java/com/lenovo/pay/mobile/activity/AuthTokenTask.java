/*
 * Fetches an ST value for the activity's realm off the main thread and hands it to the activity.
 * doInBackground calls getStData on LenovoIDApi through ReflectUtils with the activity and its
 * realmId; onPostExecute then posts the string as message 0 to activity.handler, dropping an empty
 * or null result without notice.
 */
package com.lenovo.pay.mobile.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;

class AuthTokenTask extends AsyncTask<Void, Void, String> {
	final PayOverLimitActivity activity;

	AuthTokenTask(PayOverLimitActivity activity1) {
		super();
		activity = activity1;
	}

	protected String fetchStData(Void avoid[]) {
		return (String) ReflectUtils.invokeClass(
				"com.lenovo.lsf.lenovoid.LenovoIDApi", "getStData",
				new Class[] { Context.class, String.class }, new Object[] {
						activity, activity.realmId });
	}

	protected void onTokenReceived(String s) {
		if (!TextUtils.isEmpty(s)) {
			Message message = new Message();
			message.what = 0;
			message.obj = s;
			activity.handler.sendMessage(message);
		}
	}

	@Override
	protected String doInBackground(Void avoid[]) {
		return fetchStData(avoid);
	}

	@Override
	protected void onPostExecute(String s) {
		onTokenReceived(s);
	}
}
