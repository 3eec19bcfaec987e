package com.lenovo.pay.mobile.ui.minewebview;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * 100: fetch the signed-in user's token off the main thread and hand it to the page. 103: install
 * the web view client in obj.
 */
class ActivityMessageHandler extends Handler {
	final BaseHtmlActivity activity;

	ActivityMessageHandler(BaseHtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.webView == null) {
			return;
		}
		if (msg.what == 100) {
			final JsBridgeHost host = new JsBridgeHost(activity.webView);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = LenovoIDApi.getStData(activity, Utility.getLenovoMetaData("lenovo.open.appid", activity));
					if (!TextUtils.isEmpty(token)) {
						host.handler.obtainMessage(100, token).sendToTarget();
					}
				}
			}).start();
		} else if (msg.what == 103) {
			activity.webView.setWebViewClient((WebViewClient) msg.obj);
		}
	}
}
