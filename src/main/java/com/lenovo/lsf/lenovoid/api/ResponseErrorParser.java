package com.lenovo.lsf.lenovoid.api;

import org.apache.http.HttpResponse;

/**
 * Error code of a failed reply, read from the body {"Error":{"Code":"USS-0103"}}.
 */
class ResponseErrorParser {
    static String parseErrorCode(HttpResponse response) {
        return HttpJsonParser.parseErrorCode(response);
    }
}
