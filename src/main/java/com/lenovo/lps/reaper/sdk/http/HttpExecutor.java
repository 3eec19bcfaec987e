/*
 * Sends one HTTP request described by an HttpRequest through HttpURLConnection and returns the
 * status and decoded body as an HttpResponse2. execute opens the connection, sets fixed options
 * and the request's read timeout, then applies headers and then the method. For POST, applying the
 * method also writes the body, and writing the body connects. HttpResponse2.readResponse then
 * reads the result and disconnects.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;


public final class HttpExecutor {

    public static HttpResponse2 execute(HttpRequest httpRequest) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection connection = openConnection(httpRequest.getUrl(), httpRequest.isHttps());
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // 300000 ms is a five minute connect timeout; the read timeout comes from the request.
        connection.setConnectTimeout(300000);
        connection.setReadTimeout(httpRequest.getReadTimeout());
        // Asks the server to close the socket after this response, so each call uses a fresh
        // connection.
        connection.setRequestProperty("Connection", "close");
        // Headers must be applied before applyMethod, because writeBody opens the output stream
        // and connects, after which setRequestProperty throws IllegalStateException.
        applyHeaders(connection, httpRequest);
        applyMethod(connection, httpRequest);

        return HttpResponse2.readResponse(connection);
    }

    private static HttpURLConnection openConnection(URL url, boolean verifyingCert) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        return connection;
    }

    private static void applyHeaders(HttpURLConnection connection, HttpRequest httpRequest) {
        // Set before the custom headers, so a "Content-Type" entry in the headers map replaces
        // this value.
        connection.setRequestProperty("Content-Type", httpRequest.getContentType());

        final HashMap<String, String> headers = httpRequest.getHeaders();

        if (headers != null) {
            Iterator<?> localIterator = headers.entrySet().iterator();
            while (localIterator.hasNext()) {
                java.util.Map.Entry<?,?> entry = (java.util.Map.Entry<?,?>) localIterator.next();
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    private static void applyMethod(HttpURLConnection connection, HttpRequest httpRequest) throws IOException {
        // Any method value other than the two constants throws before anything is sent.
        switch (httpRequest.getMethod()) {
            case HttpRequest.METHOD_GET:
                connection.setRequestMethod("GET");
                break;

            case HttpRequest.METHOD_POST:
                connection.setRequestMethod("POST");
                // A POST whose body is null is sent with no body.
                writeBody(connection, httpRequest);
                break;

            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static void writeBody(HttpURLConnection connection, HttpRequest httpRequest) throws IOException {
        byte[] body = httpRequest.getBody();

        if (body != null) {
            // setDoOutput must be true before getOutputStream, or the stream cannot be opened.
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(body);
            outputStream.close();
        }
    }
}
