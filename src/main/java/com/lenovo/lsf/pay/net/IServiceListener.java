package com.lenovo.lsf.pay.net;

import com.lenovo.lsf.pay.net.response.BaseResponse;

/**
 * Told before a request goes out and, on the main thread, of its response.
 */
public interface IServiceListener {
    void onPreExecute();

    void onPostExeute(BaseResponse response);

    void finishProgressDialog();
}
