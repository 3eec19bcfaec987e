/*
 * Holds one HTTP call for HttpExecutor: address, method code, content type, body bytes, extra
 * headers and a read timeout. AnalyticsTracker builds one POST per event with a JSON body.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.net.URL;
import java.util.HashMap;

/**
 * One request for HttpExecutor: method 0 is GET, 1 is POST.
 */
public final class HttpRequest {
    /**
     * These are plain int codes; the constructor takes any int without checking it.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private final URL url;
    private final int method;
    private final String contentType;
    private final byte[] body;
    /**
     * Starts empty. getHeaders returns this same map, so callers add headers by putting into it.
     */
    private final HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * In milliseconds, and fixed at 30 seconds because there is no setter.
     */
    private int readTimeout = 30000;

    public HttpRequest(URL url, int method, String contentType, byte[] body) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.body = body;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isHttps() {
        // The scheme is compared ignoring case, so HTTPS counts too.
        return "https".equalsIgnoreCase(url.getProtocol());
    }

    public int getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
