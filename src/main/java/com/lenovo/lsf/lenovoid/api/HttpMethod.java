/*
 * Method choice for HttpRequestFactory.create: POST_METHOD gives a POST, and anything else, null
 * included, gives a GET.
 */
package com.lenovo.lsf.lenovoid.api;

public enum HttpMethod {
    GET_METHOD, POST_METHOD
}
