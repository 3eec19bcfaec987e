/*
 * Runs the exchange on its calling thread and blocks until the server answers or a timeout hits.
 * The listener gets true with the trimmed body, or false with empty data.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Trades the cloud host's st for a TGT: GET AUTH_URL + "st=...", the body is the TGT.
 */
class AuthTokenRunnable implements Runnable {
    private final CloudAuth owner;
    private final String st;
    private final OnAuthenListener listener;

    AuthTokenRunnable(CloudAuth owner, String st, OnAuthenListener listener) {
        this.owner = owner;
        this.st = st;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // The st is URL-encoded so characters such as & or = cannot break the query. AUTH_URL
            // must already end where "st=" can follow, such as after "?".
            URL url = new URL(CloudAuth.AUTH_URL + "st=" + URLEncoder.encode(st, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each wait up to 15 s.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // The body is read only on HTTP 200; any other status leaves the result empty.
            String result = code == 200 ? owner.connectStreamResult(conn).trim() : "";
            // A 200 with an empty or blank body counts as a failure.
            if (code == 200 && !TextUtils.isEmpty(result)) {
                listener.onFinished(true, result);
            } else {
                listener.onFinished(false, "");
            }
        } catch (Exception e) {
            // Any exception, including a timeout or bad encoding, is logged and reported as
            // failure.
            LogUtil.e(CloudAuth.TAG, "authToken failed: " + e.getMessage());
            listener.onFinished(false, "");
        } finally {
            // The connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
