/*
 * Plays the script of a page in a game web view, which Robolectric's WebView doesn't run: call is
 * the page's GameBridge.call(method, data, callback), answer the last script the app ran in the
 * page (an asynchronous call's result comes back that way).
 */
package com.obravan.console;

import static org.robolectric.Shadows.shadowOf;

import com.obravan.web.WebViewManager;

import java.lang.reflect.Method;

public class WebPage {

    public static String call(int webViewId, String method, String data, String callback) throws Exception {
        Object bridge = shadowOf(WebViewManager.getInstance().getGameWebView(webViewId)).getJavascriptInterface("GameBridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, data, callback);
    }

    public static String answer(int webViewId) {
        return shadowOf(WebViewManager.getInstance().getGameWebView(webViewId)).getLastEvaluatedJavascript();
    }
}
