/*
 * Turns message 1 into one create-order send, using the creator's request and listener as they are
 * at that moment and tracking each attempt. Other message codes are ignored.
 */
package com.lenovo.pay.mobile.activity;

import android.os.Handler;
import android.os.Message;

import com.lenovo.pay.analytics.AnalyticsHelper;

class OrderHandler extends Handler {
    final OrderCreator orderCreator;

    OrderHandler(OrderCreator orderCreator) {
        super();
        this.orderCreator = orderCreator;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            AnalyticsHelper.trackError("mobile_create_order", "req", null);
            orderCreator.sendRequest(orderCreator.request, orderCreator.listener);
        }
    }
}
