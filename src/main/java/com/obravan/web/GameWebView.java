package com.obravan.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obravan.web.jsbridge.JSCallbackHandler;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView of the game's web pages, with a small JS bridge.
 *
 * A page calls a method of an object registered with addJavascriptObject through
 * {@code GameBridge.call(method, data, callback)}:
 * <ul>
 * <li>method: the method name, prefixed with "namespace." when the object was registered under a
 * namespace;</li>
 * <li>data: a string (JSON text as a rule) handed to the method as its first argument;</li>
 * <li>callback: the name of a global JS function, or null for a synchronous call.</li>
 * </ul>
 * Only methods annotated with {@link JavascriptInterface} can be called. A method (Object) is
 * synchronous and call returns its result as a string. A method (Object, JSCallbackHandler) is
 * asynchronous: call returns null and the method's handler.complete(result) later calls
 * {@code window[callback](result)} in the page.
 */
public class GameWebView extends WebView {
    private static final String TAG = "Landlord";
    private static final String BRIDGE_NAME = "GameBridge";

    private final Map<String, Object> jsObjects = new HashMap<String, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View.OnKeyListener dispatchKeyListener;

    public GameWebView(Context context) {
        super(context);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setDispatchKeyListener(View.OnKeyListener listener) {
        dispatchKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dispatchKeyListener != null && dispatchKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        synchronized (jsObjects) {
            jsObjects.put(namespace, object);
        }
    }

    private void callbackToPage(final String callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String script = "(function(){var f=window[" + JSONObject.quote(callback) + "];"
                        + "if(typeof f==='function'){f(" + JSONObject.quote(result) + ");}})();";
                evaluateJavascript(script, null);
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String method, String data, final String callback) {
            if (TextUtils.isEmpty(method)) {
                return null;
            }

            String namespace = "";
            String name = method;
            int dot = method.lastIndexOf('.');
            if (dot >= 0) {
                namespace = method.substring(0, dot);
                name = method.substring(dot + 1);
            }

            Object target;
            synchronized (jsObjects) {
                target = jsObjects.get(namespace);
            }
            if (target == null) {
                Log.e(TAG, "GameWebView JS object not found => " + method);
                return null;
            }

            try {
                for (Method m : target.getClass().getMethods()) {
                    if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    Class<?>[] types = m.getParameterTypes();
                    m.setAccessible(true);
                    if (types.length == 2 && types[1] == JSCallbackHandler.class) {
                        JSCallbackHandler handler = new JSCallbackHandler() {
                            @Override
                            public void complete(String result) {
                                if (!TextUtils.isEmpty(callback)) {
                                    callbackToPage(callback, result);
                                }
                            }
                        };
                        m.invoke(target, data, handler);
                        return null;

                    } else if (types.length == 1) {
                        Object result = m.invoke(target, data);
                        return result == null ? null : String.valueOf(result);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "GameWebView JS call Error => " + method + " : " + e.getMessage(), e);
                return null;
            }

            Log.e(TAG, "GameWebView JS method not found => " + method);
            return null;
        }
    }
}
