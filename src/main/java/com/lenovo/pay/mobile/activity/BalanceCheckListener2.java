/*
 * Receives the balance-check response for PayOverLimitActivity, copies the user's account fields
 * into the shared MessageParams singleton, records the outcome and finishes the activity. Error
 * codes 0 and 106 both count as success; the response is then cast to UserInfoResponse, so any
 * other response type on those codes throws ClassCastException.
 */
package com.lenovo.pay.mobile.activity;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;

class BalanceCheckListener2 implements IServiceListener {
	final PayOverLimitActivity activity;

	BalanceCheckListener2(PayOverLimitActivity activity1) {
		super();
		activity = activity1;
	}

	/**
	 * No progress UI is driven from this listener, so both progress hooks are empty.
	 */
	@Override
	public void onPreExecute() {
	}

	@Override
	public void finishProgressDialog() {
	}

	@Override
	public void onPostExeute(BaseResponse response) {
		// Example: code 106 with balance 50 copies every field and reports the response's recharge
		// code; code 5 tracks fail and reports 1.
		if (response.getErrorCode() == 0
				|| response.getErrorCode() == 106) {
			AnalyticsHelper.trackError("mobile_check_balance", "ok", null);
			UserInfoResponse userinforesp = (UserInfoResponse) response;
			// A negative balance skips the copy but still reports the recharge code, leaving
			// MessageParams as it was.
			if (userinforesp.getBalance() >= 0) {
				MessageParams.getInstance().setUserId(userinforesp.getUserID());
				String md5userid = userinforesp.getUserID();
				MessageParams.getInstance().setUserId(md5userid);
				MessageParams.getInstance().setVip(userinforesp.getVip());
				MessageParams.getInstance().setBalance(userinforesp.getBalance());
				// Cash balance, cash cost and final price are narrowed to int by cast before
				// storing.
				MessageParams.getInstance().setCashBalance((int) userinforesp.getCashBalance());
				MessageParams.getInstance().setCashCost((int) userinforesp.getCashCost());
				MessageParams.getInstance().setFinalPrice((int) userinforesp.getFinalPrice());
				MessageParams.getInstance().setRealAuthName(userinforesp.getRealauthName());
				MessageParams.getInstance().setRealAuthId(userinforesp.getRealauthId());
				MessageParams.getInstance().setGuiding(userinforesp.getGuiding());
				MessageParams.getInstance().setOverlimit(userinforesp.getOverlimit());
				MessageParams.getInstance().setIsVerified(userinforesp.getIsVerified());
				MessageParams.getInstance().setRealNameTip(userinforesp.getRealNameTip());
				MessageParams.getInstance().setShowRealAuth(userinforesp.getShowRealAuth());
				MessageParams.getInstance().setRealAuthVisible(userinforesp.getShowRealAuth());
				MessageParams.getInstance().setShowNameId(userinforesp.getShowNameId());
				MessageParams.getInstance().setRechargeCode(userinforesp.getRechargeCode());
			}
			int rechargecode = userinforesp.getRechargeCode();
			PayOverLimitActivity.setCheckResult(activity, rechargecode);
		} else {
			AnalyticsHelper.trackError("mobile_check_balance", "fail", null);
			PayOverLimitActivity.setCheckResult(activity, 1);
		}

		// Reached on both branches, always after setCheckResult has run.
		activity.finish();
	}

}
