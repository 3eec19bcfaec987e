/*
 * Runs one JSON request to the pay server on a background thread and hands the filled response
 * object to the caller's listener. onPreExecute checks connectivity on the UI thread. When the
 * device is offline it installs a NullResponse with code -2, and doInBackground then skips the
 * network. Otherwise doInBackground can wait first, then posts the request JSON and parses the
 * reply body into param.response. onPostExecute delivers whatever param.response holds at that
 * point. Failures map to codes: -2 when offline or when the server returns code 2, -99 when there
 * is no reply, and -1 for any other exception.
 */
package com.lenovo.lsf.pay.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.pay.net.response.NullResponse;
import com.lenovo.lsf.pay.sign.Tools;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ToolUtils;

import java.util.Hashtable;

class HttpTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "paysdkhttp";
    /**
     * Server error code that is rewritten to -2 after parsing, so the listener sees the same code
     * as for no network.
     */
    private static final int INVALID_ST = 2;

    private Param param;
    /**
     * Set in onPreExecute and read in doInBackground, which returns at once when it is false.
     */
    private boolean netConnect = false;
    final ServiceManager manager;

    public HttpTask(ServiceManager manager, Param param) {
        this.manager = manager;
        this.param = param;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.param == null)
            return;

        this.netConnect = ToolUtils.isNetworkAvailable(param.context);
        // The listener still gets a response when offline: a NullResponse with -2 replaces the one
        // supplied in Param, and onPostExecute delivers it.
        if (netConnect == false) {
            LogUtil.e("ServiceManager", "Network invalid, return RetCode = -2");
            this.param.response = new NullResponse();
            this.param.response.setErrorCode(-2);
        }

        // The listener's onPreExecute runs before any network work, whether or not the network is
        // available.
        if (this.param.listener != null) {
            this.param.listener.onPreExecute();
        }
    }

    protected Void doInBackground(Void[] params) {
        if (this.netConnect == false)
            return null;

        // The delay applies only when it is positive. An interrupted sleep is ignored and the
        // request goes ahead.
        if (this.param.delayMillions > 0) {
            try {
                Thread.sleep(this.param.delayMillions);
            } catch (Exception e) {
            }

        }
        try {
            HttpConnectWrapper w = new HttpConnectWrapper();
            String jsonRequest = this.param.request.toJson();
            LogUtil.e("paysdkhttp", ToolUtils.getPayServerAddress(this.param.context) + this.param.uri);
            LogUtil.e("paysdkhttp", jsonRequest);
            HttpPkg resp = null;
            try {
                    // Header table passed to httpPost. It stays empty for every URI except the
                    // three below, and also stays empty when the computed sign is empty.
                    Hashtable requesHeaders = new Hashtable();
                    // add sign to send to server;
                    if ("mobile_charge_for_sdk.xhtml".equalsIgnoreCase(param.uri)
                            || "mobile_pay.xhtml".equalsIgnoreCase(param.uri)
                            || "mobile_len_charge_for_sdk.xhtml".equalsIgnoreCase(param.uri)) {
                        // The signature is computed over the request's toString() text, while the
                        // body actually posted is toJson(). Both come from the same request
                        // object.
                        String jsonString = this.param.request.toString();
                        LogUtil.e(TAG, "Session jsonString:" + jsonString);

                        String appkey=this.manager.getPRIVATE_KEY();

                        // A non-empty app key on the request takes priority over the manager's
                        // shared PRIVATE_KEY.
                        if (!TextUtils.isEmpty(param.request.getAppKey()))
                            appkey = param.request.getAppKey();
                        String sign = Tools.sign(jsonString, appkey, "utf-8");

                        if (!TextUtils.isEmpty(sign)) {
                            requesHeaders.put("sign", sign);
                        }
                        LogUtil.e(TAG, "Session sign:" + sign);
                    }
                  resp = w.httpPost(
                            ToolUtils.getPayServerAddress(this.param.context) +
                                this.param.uri, jsonRequest, requesHeaders);
            } catch (Exception e) {
                // A failed post leaves resp null, which is reported below as -99 rather than -1.
                LogUtil.e(TAG, "httpPost e==" + e.toString());
            }

            if (resp != null) {
                String respond = resp.getBody();
                LogUtil.e(TAG, "respond = " + respond);
                // parseJson fills the response object chosen by ServiceManager, so its concrete
                // type decides how the body is read.
                this.param.response.parseJson(respond);
                if (this.param.response.getErrorCode() == INVALID_ST) {
                    this.param.response.setErrorCode(-2);
                }
            } else {
                this.param.response = new NullResponse();
                this.param.response.setErrorCode(-99);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "e====" + e.toString());
            // Exceptions from toJson, signing or parsing replace the response with a NullResponse
            // carrying -1.
            this.param.response = new NullResponse();
            this.param.response.setErrorCode(-1);
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        LogUtil.e(TAG, "onPostExecute====" + this.param);
        // Runs on the UI thread after doInBackground. A null param or a null listener means nobody
        // is told the result.
        if (this.param != null
                && (this.param.listener != null))
            this.param.listener.onPostExeute(this.param.response);
    }
}
