package com.lenovo.pay.service.task;

import android.app.Activity;

import com.lenovo.pay.mobile.activity.PayController;
import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.request.PayRequest;

/**
 * Sends the cashier's pay order with the processing text showing; the callback tells the
 * controller how it went.
 */
public class PayExecutor {

	public void execute(PayController controller, Activity activity, PayRequest request, boolean changetocard,
			IServiceListener callback) {
		ProcessDialog.show(activity, ResourceProxy.getString(activity, "com_lenovo_pay_processing_text"));
		PayServiceManager.getInstance().pay(activity, request, callback);
	}
}
