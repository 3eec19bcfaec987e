package com.lenovo.pay.service;

import com.lenovo.pay.service.message.response.BaseResponse;

/**
 * Told before a pay-server request goes out and, on the main thread, of its answer.
 */
public interface IServiceListener {
	void onPreExecute();

	void onPostExeute(BaseResponse response);

	void finishProgressDialog();
}
