/*
 * Exception that carries an optional int code with its message; the code stays 0 under the
 * one-argument constructor.
 */
package com.lenovo.lsf.lenovoid.api;

public class HttpHelperException extends Exception {
    private static final long serialVersionUID = 1L;

    private int code;

    public HttpHelperException(String message) {
        super(message);
    }

    public HttpHelperException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
