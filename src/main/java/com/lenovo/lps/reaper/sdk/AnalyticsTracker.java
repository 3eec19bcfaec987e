/*
 * Collects analytics events and crash reports as JSON objects and posts each one to a server
 * address read from the app manifest. Callers get the shared tracker from getInstance, call
 * initialize with a Context to load the package name and address, then call trackEvent or
 * trackThrowable. Both build a JSON object and hand it to send, which stamps package and time,
 * logs the event when logging is on, and queues one POST on a single worker thread. Failures are
 * caught and logged and never reach the caller.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.http.HttpExecutor;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpResponse2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's event tracker. Each event is posted as JSON, one request per event on a single
 * background thread, to the address in the manifest meta-data "lenovo.reaper.url". Without that
 * setting, or before initialize, events are only logged.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final String META_URL = "lenovo.reaper.url";
    private static AnalyticsTracker instance;

    /**
     * With one worker thread, queued events are posted one at a time in the order send queued
     * them.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * volatile because the flags are read on callers' threads and, for showLog, on the worker
     * thread; initialized turns true only at the end of initialize.
     */
    private volatile boolean initialized = false;
    private volatile boolean showLog = false;
    /**
     * Both stay null until initialize. send substitutes an empty package name, and it posts
     * nothing while serverUrl is null or empty.
     */
    private String serverUrl;
    private String packageName;

    private AnalyticsTracker() {
    }

    /**
     * Creates the one tracker lazily; synchronized so two threads racing on first use still get
     * the same instance.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public void showLog(boolean show) {
        showLog = show;
    }

    /**
     * Each call reloads the package name and address. A missing meta-data bundle leaves serverUrl
     * at its previous value, and any lookup failure clears it; either way the tracker then counts
     * as initialized.
     */
    public synchronized void initialize(Context context) {
        packageName = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                serverUrl = info.metaData.getString(META_URL);
            }
        } catch (Exception e) {
            serverUrl = null;
        }
        initialized = true;
    }

    /**
     * The shorter overloads pass value2 = 0, and this one also passes no ParamMap.
     */
    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, 0, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap param) {
        trackEvent(category, action, label, value, 0, param);
    }

    public void trackEvent(String category, String action, String label, int value, int value2,
            ParamMap param) {
        try {
            JSONObject event = param == null ? new JSONObject() : param.toJson();
            event.put("type", "event");
            // Null strings become empty strings, so every event carries all six fixed fields.
            event.put("category", category == null ? "" : category);
            event.put("action", action == null ? "" : action);
            event.put("label", label == null ? "" : label);
            event.put("value", value);
            event.put("value2", value2);
            send(event);
        } catch (Exception e) {
            // JSON and queueing failures end here and are only logged, so tracking never throws
            // into the caller.
            Log.e(TAG, "trackEvent", e);
        }
    }

    public void trackThrowable(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            // Writes the full trace, causes included, into the StringWriter that becomes the stack
            // field. A null throwable throws NullPointerException here, and the catch below only
            // logs it.
            throwable.printStackTrace(new PrintWriter(sw));
            JSONObject event = new JSONObject();
            event.put("type", "throwable");
            event.put("message", String.valueOf(throwable));
            event.put("stack", sw.toString());
            send(event);
        } catch (Exception e) {
            Log.e(TAG, "trackThrowable", e);
        }
    }

    private void send(final JSONObject event) throws Exception {
        // Stamped when the event is queued, not when it is posted, so time still reflects the
        // event if the worker is backed up.
        event.put("package", packageName == null ? "" : packageName);
        event.put("time", System.currentTimeMillis());
        if (showLog) {
            Log.d(TAG, event.toString());
        }
        // Copies serverUrl once, so the check and the worker use the same value even if initialize
        // runs again in the meantime.
        final String url = serverUrl;
        // Without initialize or an address, the event is dropped after the optional log; nothing
        // is kept for later.
        if (!initialized || url == null || url.length() == 0) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is the UTF-8 bytes of the event's JSON text, serialized on the
                    // worker thread after send has added every field.
                    HttpRequest request = new HttpRequest(new URL(url), HttpRequest.METHOD_POST,
                            "application/json; charset=utf-8", event.toString().getBytes("UTF-8"));
                    HttpResponse2 response = HttpExecutor.execute(request);
                    if (showLog) {
                        // The status is only logged; no status value leads to a retry.
                        Log.d(TAG, "sent, status " + response.getStatusCode());
                    }
                } catch (Exception e) {
                    // A malformed URL, an I/O error or any other failure ends here, and the event
                    // is lost.
                    Log.w(TAG, "send failed: " + e);
                }
            }
        });
    }
}
