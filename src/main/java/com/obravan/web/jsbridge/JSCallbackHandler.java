package com.obravan.web.jsbridge;

/**
 * Answer channel of an asynchronous bridge call. complete hands the result string to the page's
 * callback function; it may be called from any thread.
 */
public interface JSCallbackHandler {
    void complete(String result);
}
