package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.text.TextUtils;
import android.view.View;

import com.lenovo.pay.mobile.ui.minewebview.BaseHtmlActivity;
import com.lenovo.pay.mobile.ui.minewebview.HtmlWebView;

/**
 * The SDK's web page for the toolbar's items: the page of extra "EXTRA_BBS_URL", on the same
 * frame, buttons and token hand-over as the cashier's web page.
 */
public class HomeHtmlActivity extends BaseHtmlActivity {

    @Override
    protected HtmlWebView createWebView() {
        url = getIntent().getStringExtra("EXTRA_BBS_URL");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HomeWebView homeWebView = new HomeWebView(this);
        homeWebView.loadUrl(url);
        return homeWebView;
    }

    @Override
    protected void setBrowserVisible(boolean visible) {
        browserButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        browserGap.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
