package com.lenovo.lsf.lenovoid.ui.minewebview;

import com.lenovo.pay.mobile.ui.minewebview.BaseWebViewClient;
import com.lenovo.pay.mobile.ui.minewebview.HtmlWebView;

/**
 * The page view of HomeHtmlActivity, with HomeJsInterface on it for the page's scripts.
 */
public class HomeWebView extends HtmlWebView {

    public HomeWebView(HomeHtmlActivity activity) {
        super(activity);
        activity.setWebViewClient(new BaseWebViewClient(activity));
        addJavascriptInterface(new HomeJsInterface(activity, this), "HomeJsInterface");
    }
}
