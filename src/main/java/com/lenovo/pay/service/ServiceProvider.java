package com.lenovo.pay.service;

import com.lenovo.pay.service.message.response.InitResponse;

/**
 * The cashier init the controller starts with: the one PayInitService keeps, or null before the
 * first.
 */
public class ServiceProvider {
	private ServiceProvider() {
	}

	public static InitResponse getService() {
		return PayInitService.getCachedResponse();
	}
}
