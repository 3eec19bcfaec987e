package com.lenovo.pay.mobile.ui.minewebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading view while a page loads and the empty view when it fails.
 */
public class BaseWebViewClient extends WebViewClient {
	final BaseHtmlActivity activity;

	public BaseWebViewClient(BaseHtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.showLoadingView();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.hideLoadingView();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.showEmptyView(this);
	}
}
