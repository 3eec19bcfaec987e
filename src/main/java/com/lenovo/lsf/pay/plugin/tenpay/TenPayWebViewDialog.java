/*
 * Hosts the Tenpay page in a full-size WebView with JavaScript on, and turns the first navigation
 * that carries a pay_result query parameter into one callback. That navigation and the back key
 * both go through end, whose ended flag lets only one outcome through. transId is only stored for
 * callers to read back.
 */
package com.lenovo.lsf.pay.plugin.tenpay;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Tenpay's pay page (orderInfo is its address) and reports how it ended: the page goes on to
 * an address with pay_result=0 (paid), 1 (failed), 2 (cancelled) or another code (error). Leaving
 * the dialog by back cancels.
 */
public class TenPayWebViewDialog extends Dialog {
    private String transId;
    private TenPayWebViewDialog$ITenPayWebViewCallback callback;
    private boolean ended;

    public TenPayWebViewDialog(Context context, String orderInfo) {
        super(context);
        WebView web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL without pay_result loads normally (false). A URL with it is consumed, so
                // the WebView does not load that address; for example, "?pay_result=1" calls
                // PayFailed.
                String result = Uri.parse(url).getQueryParameter("pay_result");
                if (result == null) {
                    return false;
                }
                end(result);
                return true;
            }
        });
        setContentView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        web.loadUrl(orderInfo);
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransId() {
        return transId;
    }

    public void SetPayCallback(TenPayWebViewDialog$ITenPayWebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // Reported as a cancel through end, so it is ignored once a result has already been given.
        end("2");
    }

    private void end(String result) {
        // With no callback set, ended stays false, so a later outcome can still be reported once
        // SetPayCallback has run.
        if (ended || callback == null) {
            return;
        }
        ended = true;
        if ("0".equals(result)) {
            callback.PaySuccess();
        } else if ("1".equals(result)) {
            callback.PayFailed();
        } else if ("2".equals(result)) {
            callback.PayCancel();
        } else {
            callback.PayError(result);
        }
    }
}
