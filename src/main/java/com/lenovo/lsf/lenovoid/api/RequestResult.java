/*
 * Package-private pair that keeps a sent request together with its response.
 */
package com.lenovo.lsf.lenovoid.api;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

class RequestResult {
    final HttpRequestBase request;
    final HttpResponse response;

    RequestResult(HttpRequestBase request, HttpResponse response) {
        this.request = request;
        this.response = response;
    }
}
