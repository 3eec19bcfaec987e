package com.lenovo.lsf.pay.net;

/**
 * The body of an HTTP answer.
 */
class HttpPkg {
    private String body;

    HttpPkg(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
