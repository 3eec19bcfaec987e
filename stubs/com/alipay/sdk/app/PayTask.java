/*
 * Stands in for the Alipay SDK's PayTask, which can't be had here: pay takes the order string and,
 * paying nothing, answers that the user cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消支付};result={" + (orderInfo == null ? "" : orderInfo.length()) + "}";
    }
}
