package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.api.VerifyCodeResult;
import com.lenovo.lsf.lenovoid.utility.ErrorUtil;

/**
 * Asks the server to text a new registration code to the phone. On success resend is locked for
 * another 60 s and the SMS inbox is watched again; on failure the error shows and resend is open.
 */
class GetSMSVerifyCodeTask extends AsyncTask<String, Void, VerifyCodeResult> {

	final RegistByPhoneConfirmActivity activity;

	GetSMSVerifyCodeTask(RegistByPhoneConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	protected VerifyCodeResult doInBackground(String... params) {
		return LenovoIdServerApi.getRegisterVerifyCode(activity, params[0]);
	}

	@Override
	protected void onPostExecute(VerifyCodeResult result) {
		if (result == VerifyCodeResult.SUCCESS) {
			activity.resendButton.setEnabled(false);
			activity.resendButton.setTextColor(Color.parseColor("#d1d1d1"));
			if (activity.smsReceiver != null) {
				activity.smsReceiver.regist();
			}
			activity.new CountDown(60 * 1000).start();
		} else {
			activity.errorMsg.setText(ErrorUtil.getVerifyCodeError(activity, result.getCode()));
			activity.reset();
		}
	}
}
