/*
 * A plain GET or POST choice, named differently from HttpMethod's GET_METHOD and POST_METHOD.
 */
package com.lenovo.lsf.lenovoid.api;

public enum HttpMethod2 {
    GET, POST
}
