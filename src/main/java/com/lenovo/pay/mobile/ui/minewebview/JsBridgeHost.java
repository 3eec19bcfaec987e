package com.lenovo.pay.mobile.ui.minewebview;

import android.os.Handler;
import android.webkit.WebView;

/**
 * Passes answers to the page's scripts through JsCallHandler. Made on the main thread.
 */
class JsBridgeHost {
	final WebView webView;
	final Handler handler;

	JsBridgeHost(WebView webView) {
		this.webView = webView;
		this.handler = new JsCallHandler(this);
	}
}
