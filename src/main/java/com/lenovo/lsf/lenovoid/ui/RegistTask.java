/*
 * Handles the screen updates around a phone registration started from
 * RegistByPhoneConfirmActivity. Before the request it disables commit and sets isRunningTask. On
 * success it forwards the static callback, opens StartLoginingGameActivity with the phone, code,
 * rid and startgametype 2, and closes all activities. On failure or cancel it shows the mapped
 * error. Every ending path clears activity.registTask and isRunningTask so the user can submit
 * again.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.ErrorUtil;

class RegistTask extends BaseActivity.RegistAndLoginTask {

	final RegistByPhoneConfirmActivity activity;

	RegistTask(RegistByPhoneConfirmActivity activity) {
		super(activity);
		this.activity = activity;

	}

	@Override
	protected void onPreExecute() {
		if (activity.commitButton != null) {
			activity.commitButton.setEnabled(false);
		}
		activity.isRunningTask = true;
	}

	@Override
	protected void onProgressUpdate(Boolean... values) {

	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.registTask = null;
		Intent retIntent = new Intent();
		// RESULT_OK is set on both success and failure.
		activity.setResult(android.app.Activity.RESULT_OK, retIntent);
		if (activity.commitButton != null) {
			activity.commitButton.setEnabled(true);
		}

		if (result) {

			// The static callback is handed on before the next activity starts, because that
			// activity reads its own static copy.
			if (activity.callback != null)
				StartLoginingGameActivity
                        .setCallback(activity.callback);

			AnalyticsDataHelper.trackEvent("lenovoid_signup",
					"clk_signup_phone_r_s", activity.mPhone, 1, new ParamMap());

			Intent intent = new Intent(activity, StartLoginingGameActivity.class);
			intent.putExtra("rid", activity.rid);
			intent.putExtra("username", activity.mPhone);
			intent.putExtra("verifycode", activity.verifyCode);

			Bundle bundle = new Bundle();
			// Type 2 travels on to StartGameErrorActivity if the game start fails. There, being
			// neither 0 nor 6, it sends back-navigation to PsLoginCommonActivity.
			bundle.putInt("startgametype", 2);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.closeAllActivity();

		} else {

			activity.errorMsg.setText(ErrorUtil.getRegistError(
					activity.getBaseContext(), getError()));
			AnalyticsDataHelper.trackEventFail("lenovoid_signup",
					"clk_signup_phone_r_f", getError());

		}

		// Cleared last, which lets the back key work again in the confirm screen.
		activity.isRunningTask = false;

	}

	@Override
	protected void onCancelled() {
		if (activity.commitButton != null) {
			activity.commitButton.setEnabled(true);
		}
		activity.registTask = null;
		activity.errorMsg.setText(ErrorUtil.getRegistError(
				activity.getBaseContext(), getError()));
		activity.isRunningTask = false;

	}
}
