/*
 * Wraps PayServiceManager's init request in a listener that caches a successful InitResponse in a
 * static field and forwards every callback unchanged to the caller's listener.
 */
package com.lenovo.pay.service;

import android.app.Activity;

import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.request.InitRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.InitResponse;

/**
 * Fetches the cashier init (pay types and fees) once; a successful answer is kept for later
 * checkouts.
 */
public class PayInitService {
	/**
	 * Static, so one cache serves every instance. Only a success replaces it, so a failed retry
	 * keeps the last good response.
	 */
	private static InitResponse cachedResponse;
	private final Activity activity;

	public PayInitService(Activity activity) {
		this.activity = activity;
	}

	public static InitResponse getCachedResponse() {
		return cachedResponse;
	}

	public void init(Activity activity, String appId, final IServiceListener callback) {
		InitRequest request = new InitRequest();
		request.setAppId(appId);
		// Reads the token from MessageParams at the moment init is called, so it must be set
		// before this.
		request.setSt(MessageParams.getInstance().getSt());
		PayServiceManager.getInstance().init(this.activity, request, new IServiceListener() {
			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(BaseResponse response) {
				// Caching before forwarding means the caller's onPostExeute can already read the
				// new value from getCachedResponse.
				if (response.getErrorCode() == 0) {
					cachedResponse = (InitResponse) response;
				}
				callback.onPostExeute(response);
			}

			@Override
			public void finishProgressDialog() {
				callback.finishProgressDialog();
			}
		});
	}
}
