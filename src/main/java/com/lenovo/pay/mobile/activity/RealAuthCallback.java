/*
 * Handles the outcome of real-name authentication for PayOverLimitActivity. str is split on '-'
 * with the status code first; on success the name and id entered in the activity are stored in
 * MessageParams, a success toast is shown and onRealAuthSuccess is called. On failure, codes 3 to
 * 7 surface an error, code 2 restarts authentication with the stored authToken, and every code is
 * tracked.
 */
package com.lenovo.pay.mobile.activity;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.analytics.PayStep;
import com.lenovo.pay.api.PAuthResult;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pop.utility.ToastUtils;

class RealAuthCallback implements PAuthResult {
	final PayOverLimitActivity activity;
	final Context context;
	RealAuthCallback(PayOverLimitActivity activity1, Context context1) {
		super();
		activity = activity1;
		context = context1;
	}
	@Override
	public void onFinished(boolean result, String str) {
		// str must be non-null; success reads r[0] to r[2], so fewer than three fields throws
		// ArrayIndexOutOfBoundsException, while failure reads only r[0].
		String[] r = str.split("-");
		if (result) {
			LogUtil.i("realauth", "3");
			//在用户进行实名认证之后，需要去更新当前的在实名认证状态。
			String name = activity.realAuthName;
			MessageParams.getInstance().setRealAuthName(name);
			MessageParams.getInstance().setRealAuthId(activity.realAuthId);
			LogUtil.i("realauth", "doRegistRealAuth a:[" + r[0] +","+ r[1] +","+ r[2] + "]");
			if("0".equals(r[0])) {
			}else if("12".equals(r[0])) {
			}
			if("1".equals(r[2])) {
			}else if("0".equals(r[2])){
			}
			String statsstr = "实名认证成功";
			ToastUtils.makeText(context, statsstr, Toast.LENGTH_SHORT).show();
			
			// Tracked before onRealAuthSuccess so the step is recorded even if that call throws.
			AnalyticsHelper.trackPayResult(PayStep.REAL_AUTH, r[0]);
			activity.onRealAuthSuccess();
		} else {
			LogUtil.i("realauth", "4");
			// Codes 3 to 7 each show their message and pass it, with true, to showAuthError.
			if ("3".equals(r[0])) {
				ToastUtils.makeText(context, "实名认证失败:通讯异常,请重试", Toast.LENGTH_SHORT).show();
				PayOverLimitActivity.showAuthError(activity, true, "实名认证失败:通讯异常,请重试");
			}else if("4".equals(r[0])) {
				ToastUtils.makeText(context, "实名认证失败:身份证姓名为空,请重试", Toast.LENGTH_SHORT).show();
				PayOverLimitActivity.showAuthError(activity, true, "实名认证失败:身份证姓名为空,请重试");
			}else if("5".equals(r[0])) {
				ToastUtils.makeText(context, "实名认证失败:身份证姓名错误,请重试", Toast.LENGTH_SHORT).show();
				PayOverLimitActivity.showAuthError(activity, true, "实名认证失败:身份证姓名错误,请重试");
			}else if("6".equals(r[0])) {
				ToastUtils.makeText(context, "实名认证失败:身份证号码错误,请重试", Toast.LENGTH_SHORT).show();
				PayOverLimitActivity.showAuthError(activity, true, "实名认证失败:身份证号码错误,请重试");
			}else if("7".equals(r[0])) {
				ToastUtils.makeText(context, "实名认证失败:认证失败,请重试", Toast.LENGTH_SHORT).show();
				PayOverLimitActivity.showAuthError(activity, true, "实名认证失败:认证失败,请重试");
			}else if("2".equals(r[0])) {
				// retry at most three times
				if(activity.retryCount<3) {
					activity.retryCount++;
					activity.startRealAuth(activity.authToken);
				}
			}
			// Codes outside 2 to 7 reach only this tracking call.
			AnalyticsHelper.trackPayResult(PayStep.REAL_AUTH, r[0]);
			}
	}
}
