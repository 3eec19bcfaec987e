package com.lenovo.pay.mobile.ui.minewebview;

/**
 * The page view of HomeHtmlActivity, with the loading and empty views following its loads.
 */
public class ActivityWebView extends HtmlWebView {

	public ActivityWebView(HomeHtmlActivity activity) {
		super(activity);
		activity.setWebViewClient(new BaseWebViewClient(activity));
	}
}
