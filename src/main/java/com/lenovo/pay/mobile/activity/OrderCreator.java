/*
 * Sends a create-order request and retries it on failure. createOrder stores the request and a new
 * OrderCreateListener, resets the retry count and posts message 1. OrderHandler answers that
 * message by calling sendRequest, and the listener reposts it after a delay while retriesLeft is
 * above zero. The request, listener and counters are fields shared with those two classes.
 */
package com.lenovo.pay.mobile.activity;

import android.app.Activity;
import android.os.Handler;

import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.request.CreateOrderRequest;

public class OrderCreator {
	/**
	 * Made with Handler's no-argument constructor, so it binds to the looper of the thread that
	 * builds this object, and that thread needs one.
	 */
	Handler handler = new OrderHandler(this);
	CreateOrderRequest request;
	IServiceListener listener;
	int retryDelayMs = 3000;// 尝试重新发送消息的间隔
	int retriesLeft = 2; // 剩余的次数
	private int maxRetries = 2;
	private Activity activity;
	private PayController owner;

	public OrderCreator(PayController owner) {
		this.owner = owner;
		activity = owner.activity;
		// createOrder resets this, so each order sent through this instance gets its own
		// retries.
		retriesLeft = maxRetries;
	}

	void sendRequest(final CreateOrderRequest request,
                     final IServiceListener listener) {
		PayServiceManager.getInstance().createOrder(activity, request, listener);
	}

	/**
	 * The handler reads request and listener only when the message runs, so a retry still pending
	 * from an earlier order sends this new one instead.
	 */
	public void createOrder(String exorderno, String transdata) {
		request = new CreateOrderRequest();
		request.setExorderno(exorderno);
		request.setTransdata(transdata);
		listener = new OrderCreateListener(this);
		retriesLeft = maxRetries;
		// Sending goes through the handler, so the first attempt also runs on the handler's
		// thread.
		handler.sendEmptyMessage(1);
	}

}
