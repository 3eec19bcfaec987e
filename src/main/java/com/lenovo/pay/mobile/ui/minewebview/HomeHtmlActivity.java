/*
 * Builds the web view for the base activity from intent extras: the page URL, the order
 * identifiers and whether the open-in-browser button is shown. With a URL it starts loading and
 * returns the view; without one it returns null. It also receives scan results and pushes them
 * into the page through a JavaScript call.
 */
package com.lenovo.pay.mobile.ui.minewebview;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.lenovo.lsf.pay.utils.LogUtil;

public class HomeHtmlActivity extends BaseHtmlActivity {
    private String tag = HomeHtmlActivity.class.getSimpleName();
    private ActivityWebView htmlWebView;
    
    @Override
    protected HtmlWebView createWebView() {
        htmlWebView = new ActivityWebView(this);
        htmlWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        url = getIntent().getStringExtra("EXTRA_BBS_URL");
        tradeNo = getIntent().getStringExtra("tradeNo");
        merchantOrderId = getIntent().getStringExtra("merchantOrderId");
        merchantId = getIntent().getStringExtra("merchantId");
        LogUtil.d("hashCode", "webwiew HomeHtmlActivity activity hashCode==" + hashCode());
        // showBrowser defaults to true; only an explicit false hides the button and its gap.
        if (getIntent().getBooleanExtra("showBrowser", true)) {
        } else {
            browserButton.setVisibility(View.GONE);
            browserGap.setVisibility(View.GONE);
        }
        LogUtil.d("777", "initWebViewFrameLayout >> url : " + url);
        if (!TextUtils.isEmpty(url)) {
            htmlWebView.loadUrl(url);
            reportUrl(url);
            return htmlWebView;
        } else {
            return null;
        }
    }

    @Override
    protected void setBrowserVisible(boolean visible) {


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK (-1) carries a "result" extra, which is escaped and
        // passed as inputScanCode(result, "true").
        if (requestCode == 100) {
            if (resultCode == -1) {
                String result = data.getExtras().getString("result");
                // String.valueOf turns a missing result into the text "null" rather than failing
                // inside the escape.
                htmlWebView.loadUrl("javascript:inputScanCode(\"" + escapeJsString(String.valueOf(result)) + "\",\"true\")");
            }
        }
    }

    // Escapes text so it stays inside a double-quoted JavaScript string literal.
    private static String escapeJsString(String text) {
        // Backslashes are doubled first so the escapes added after them are not doubled again; for
        // example a"b becomes a\x22b.
        return text.replace("\\", "\\\\").replace("\"", "\\x22").replace("'", "\\x27").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void reportUrl(String url) {
        trackEvent("minewebview", url);
    }

    private void trackEvent(String category, String label) {
    }


}
