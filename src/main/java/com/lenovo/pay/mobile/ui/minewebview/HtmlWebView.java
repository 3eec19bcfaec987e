package com.lenovo.pay.mobile.ui.minewebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's web view: pages run their scripts.
 */
public class HtmlWebView extends WebView {

	public HtmlWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
