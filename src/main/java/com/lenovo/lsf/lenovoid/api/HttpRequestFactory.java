/*
 * Builds and sends the account server's HTTP calls with Apache HttpClient. A caller gets a GET or
 * POST from create, fills a POST's form body with setParams, then runs it with execute. execute
 * applies the headers and sends the request on a new client with 30-second connect and read
 * timeouts. A null or unparsable URL makes create return null instead of throwing.
 */
package com.lenovo.lsf.lenovoid.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds and runs the account server requests over Apache HttpClient.
 */
public class HttpRequestFactory {
    /**
     * In milliseconds: 30 s to connect, and 30 s of silence allowed while reading.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int SO_TIMEOUT = 30000;

    public static HttpRequestBase create(HttpMethod method, String url) {
        if (url == null) {
            return null;
        }
        try {
            if (method == HttpMethod.POST_METHOD) {
                return new HttpPost(url);
            }
            return new HttpGet(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Puts the key/value pairs into a form body; pairs with a null value are left out, as in
     * RequestHelper.buildQueryString.
     */
    public static void setParams(HttpRequestBase request, String[] params) {
        // A GET has no entity, so any params passed with it are ignored.
        if (params == null || !(request instanceof HttpEntityEnclosingRequestBase)) {
            return;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Reads params as key, value, key, value, and a trailing odd key is dropped.
        // {"a","1","b",null,"c"} yields only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
            }
        }
        // Encodes the pairs as a UTF-8 form body. If encoding fails, the request is left without a
        // body.
        try {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpResponse execute(HttpRequestBase request, Map headers)
            throws ClientProtocolException, IOException {
        // Each header replaces any existing header of the same name. Keys and values must be
        // Strings, or the casts throw ClassCastException.
        if (headers != null) {
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                request.setHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        // A new client per call, so no connections or cookies carry over between requests.
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        return client.execute(request);
    }
}
