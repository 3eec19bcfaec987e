/*
 * The retry listener for the page's empty view.
 */
package com.lenovo.pay.mobile.ui.minewebview;

import android.view.View;

/**
 * A tap on the empty view loads the page again.
 */
class EmptyViewClickListener implements View.OnClickListener {
	final BaseHtmlActivity activity;
	final BaseWebViewClient webViewClient;

	EmptyViewClickListener(BaseHtmlActivity activity, BaseWebViewClient webViewClient) {
		this.activity = activity;
		this.webViewClient = webViewClient;
	}

	@Override
	public void onClick(View v) {
		// The views switch before the reload, so the loading view shows while the page loads;
		// BaseWebViewClient hides it again in onPageFinished.
		activity.hideEmptyView();
		activity.showLoadingView();
		// With no web view, the views still switch but nothing reloads.
		if (activity.webView != null) {
			activity.webView.reload();
		}
	}
}
