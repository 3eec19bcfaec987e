/*
 * Posts a JSON body with 30-second connect and read timeouts and any extra headers, then wraps the
 * UTF-8 answer in HttpPkg. The static read helper, also used by HttpUtil, drains a stream into
 * text.
 */
package com.lenovo.lsf.pay.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts a JSON body with the given headers and reads the answer.
 */
class HttpConnectWrapper {
    private static final int TIMEOUT = 30000;

    public HttpPkg httpPost(String url, String body, Hashtable headers) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Extra headers are set after the content type, so a header with that name replaces
            // it.
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                con.setRequestProperty((String) e.getKey(), (String) e.getValue());
            }
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = con.getResponseCode();
            // Statuses of 400 and above read the error stream, so the server's error body comes
            // back instead of getInputStream throwing.
            return new HttpPkg(read(status < 400 ? con.getInputStream() : con.getErrorStream()));
        } finally {
            // Runs on success and on exception, so the connection is released either way.
            con.disconnect();
        }
    }

    static String read(InputStream in) throws Exception {
        // getErrorStream can return null when there is no body, which gives "".
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multibyte character split across two buffers
        // stays whole.
        return bytes.toString("UTF-8");
    }
}
