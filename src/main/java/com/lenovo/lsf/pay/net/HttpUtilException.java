/*
 * Carries the exception from the last failed request try.
 */
package com.lenovo.lsf.pay.net;

public class HttpUtilException extends Exception {
    public HttpUtilException(Throwable cause) {
        super(cause);
    }
}
