package com.lenovo.lsf.pay.net;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lsf.pay.net.request.BaseRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;

/**
 * One request for HttpTask: where it goes, what it sends, the response it fills and who is told.
 */
class Param {
    Context context;
    String uri;
    BaseRequest request;
    BaseResponse response;
    IServiceListener listener;
    long delayMillions;

    Param(Activity activity, String uri, BaseRequest request, BaseResponse response, IServiceListener listener) {
        this.context = activity;
        this.uri = uri;
        this.request = request;
        this.response = response;
        this.listener = listener;
    }
}
