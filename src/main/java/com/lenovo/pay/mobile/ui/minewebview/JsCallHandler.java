/*
 * Turns numbered messages into JavaScript callbacks on the owner's web view. what 100 delivers a
 * token to onReceiveLenovoIdToken, and 101 delivers a user id to onReceiveLenovoIdUserId, each
 * read from msg.obj as a String. A failure, such as a non-String obj, is logged and the message
 * dropped; other codes are ignored.
 */
package com.lenovo.pay.mobile.ui.minewebview;

import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.pay.utils.LogUtil;

class JsCallHandler extends Handler {
    final JsBridgeHost owner;

    JsCallHandler(JsBridgeHost owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                try {
                    String token = (String) msg.obj;
                    owner.webView.loadUrl("javascript:onReceiveLenovoIdToken(\"" + token + "\")");
                } catch (Exception e) {
                    LogUtil.d("777", "return token error.", e);
                }
                break;
            case 101:
                try {
                    String userId = (String) msg.obj;
                    owner.webView.loadUrl("javascript:onReceiveLenovoIdUserId(\"" + userId + "\")");
                } catch (Exception e) {
                    LogUtil.d("777", "return userid error.", e);
                }
                break;
            default:
                break;
        }
    }
}
