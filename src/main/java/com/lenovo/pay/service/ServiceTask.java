/*
 * Runs one request through PayServiceManager.post on a background thread and reports back on the
 * main thread: the listener's onPreExecute first, then, after the post returns,
 * finishProgressDialog and onPostExeute in that order.
 */
package com.lenovo.pay.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.lenovo.pay.service.message.request.BaseRequest;
import com.lenovo.pay.service.message.response.BaseResponse;

/**
 * Sends one request off the main thread and hands the answer to the listener on it.
 */
class ServiceTask extends AsyncTask<Void, Void, BaseResponse> {
	private final Activity activity;
	private final String uri;
	private final BaseRequest request;
	private final BaseResponse response;
	private final IServiceListener listener;

	ServiceTask(Activity activity, String uri, BaseRequest request, BaseResponse response, IServiceListener listener) {
		this.activity = activity;
		this.uri = uri;
		this.request = request;
		this.response = response;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected BaseResponse doInBackground(Void... params) {
		// post gets the response object passed to the constructor, and whatever post returns
		// becomes the result onPostExecute receives.
		return PayServiceManager.getInstance().post(activity, uri, request, response);
	}

	@Override
	protected void onPostExecute(BaseResponse result) {
		listener.finishProgressDialog();
		listener.onPostExeute(result);
	}
}
