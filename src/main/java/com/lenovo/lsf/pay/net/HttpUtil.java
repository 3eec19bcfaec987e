/*
 * Builds a form-encoded request from name/value pairs, sends it as GET or POST with 30-second
 * timeouts and the given headers, and returns the status with the body. requestRetryHttp repeats
 * the whole request up to three times while it throws and wraps the last exception in
 * HttpUtilException.
 */
package com.lenovo.lsf.pay.net;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form requests to the pay server, tried again when the connection fails.
 */
public class HttpUtil {
    /**
     * Total tries, not extra tries after the first.
     */
    private static final int RETRY_TIMES = 3;
    private static final int TIMEOUT = 30000;

    public enum RequestMethod {
        GET, POST
    }

    public static class RequestResult {
        public int status_code;
        private String body;

        RequestResult(int status, String body) {
            this.status_code = status;
            this.body = body;
        }

        public String getString() {
            return body;
        }
    }

    /**
     * nameValuePairs holds name, value, name, value... Throws when every try failed to connect.
     */
    public static RequestResult requestRetryHttp(Context context, RequestMethod method, String host, String api,
            String[] nameValuePairs, Map<String, String> headers) throws HttpUtilException {
        Exception last = null;
        // Only exceptions cause another try; an HTTP error status does not throw, so a 500 answer
        // returns at once with its status.
        for (int i = 0; i < RETRY_TIMES; i++) {
            try {
                // host and api are joined as they stand, with no slash added between them.
                return request(method, host + api, nameValuePairs, headers);
            } catch (Exception e) {
                last = e;
            }
        }
        // The cause is the exception from the final try; earlier ones are dropped.
        throw new HttpUtilException(last);
    }

    private static RequestResult request(RequestMethod method, String url, String[] nameValuePairs,
            Map<String, String> headers) throws Exception {
        StringBuilder form = new StringBuilder();
        // Reads pairs while both halves exist, so an odd-length array drops its last name:
        // {"a","1","b"} gives "a=1".
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as empty, so "a" with null becomes "a=".
            form.append(URLEncoder.encode(nameValuePairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValuePairs[i + 1] == null ? "" : nameValuePairs[i + 1], "UTF-8"));
        }
        if (method == RequestMethod.GET && form.length() > 0) {
            // GET puts the form in the URL, with "&" when a query is already there: ".../pay?x=1"
            // with "a=1" gives ".../pay?x=1&a=1".
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : headers.entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
            // POST sends the same form as the body, since the URL was left unchanged.
            if (method == RequestMethod.POST) {
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = con.getResponseCode();
            // Bodies of 400 and above come from the error stream, so the caller must check
            // status_code rather than rely on an exception.
            return new RequestResult(status, HttpConnectWrapper.read(status < 400 ? con.getInputStream() : con.getErrorStream()));
        } finally {
            con.disconnect();
        }
    }
}
