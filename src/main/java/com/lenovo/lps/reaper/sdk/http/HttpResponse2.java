/*
 * Holds the status code and decoded body of one HttpURLConnection exchange, built only by
 * readResponse through its private constructor and setters. A status of -1 with a null body means
 * no valid response was read. The body is kept only when the server states a content length.
 * Whatever path readResponse takes, its finally block closes the streams and disconnects the
 * connection.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public final class HttpResponse2 {

    private int statusCode;
    private String body;

    private HttpResponse2() {
        statusCode = -1;
        body = null;
    }

    static HttpResponse2 readResponse(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream bodyBuffer = null;
        BufferedInputStream readerBuffer = null;
        final HttpResponse2 response = new HttpResponse2();

        try {
            // getResponseCode returns -1 when the reply is not valid HTTP; the early return still
            // runs the finally block, so the connection is disconnected.
            if (connection.getResponseCode() == -1) {
                return response;
            }

            response.setStatusCode(connection.getResponseCode());

            // getContentLength gives -1 when the length is unknown, for example with chunked
            // transfer, and then the status is kept but the body stays null.
            int contentLength = connection.getContentLength();

            // Body is only read when the content length is known
            if (contentLength == -1) {
                return response;
            }

            // The length only sizes the buffer; the loop below reads until end of stream, not
            // until contentLength bytes.
            bodyBuffer = new ByteArrayOutputStream(contentLength);

            readerBuffer = new BufferedInputStream(connection.getInputStream());
            byte[] buf = new byte[1024];

            int readCount;
            while ((readCount = readerBuffer.read(buf)) != -1) {
                bodyBuffer.write(buf, 0, readCount);
            }

            // toString throws UnsupportedEncodingException for an unknown charset name, which the
            // catch below handles by decoding with the platform default. Any other IOException
            // from reading reaches the caller after cleanup.
            response.setBody(bodyBuffer.toString(parseCharset(connection.getContentType())));

        }catch (UnsupportedEncodingException e) {
            if (bodyBuffer != null) {
                response.setBody(bodyBuffer.toString());
            }

        }finally {
            if (bodyBuffer != null) {
                bodyBuffer.close();
            }

            if (readerBuffer != null) {
                readerBuffer.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private void setBody(String body) {
        this.body = body;
    }

    /**
     * Skips the media type at index 0 and checks each parameter. For example, "text/html;
     * charset=UTF-8" splits into " charset=UTF-8", which trims and splits into
     * ["charset","UTF-8"], so the method returns "UTF-8". The key match is case-sensitive, so
     * "Charset=utf-8" falls through to the fallback.
     */
    private static String parseCharset(String contentType) {
        if (contentType != null) {
            String[] arr = contentType.split(";");

            for (int i = 1; i < arr.length; ++i) {
                String[] keyValue = arr[i].trim().split("=");

                if ((keyValue.length == 2) && keyValue[0].equals("charset")) {
                    return keyValue[1];
                }
            }
        }

        // Fallback when no charset is given.
        return "ISO-8859-1";
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
