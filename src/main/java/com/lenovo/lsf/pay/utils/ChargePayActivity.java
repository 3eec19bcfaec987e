package com.lenovo.lsf.pay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.pop.utility.ToastUtils;

/**
 * Session helper of the charge screens.
 */
public class ChargePayActivity {

    /**
     * Ends the payer's session after the server refused it: the st and the balance are dropped, and
     * the user is told to sign in again, with the service line kept under serviceKey when there is
     * one.
     */
    public void loginOut(Context context, String serviceKey) {
        UserInfoManager.getInstance().setSt(null);
        UserInfoManager.getInstance().setBalance(0);
        String text = context.getString(ResourceProxy.string(context, "com_lenovo_lsf_pay_tgt_error"));
        String service = new PreferencesHelper(context).getString(serviceKey, "");
        ToastUtils.makeText(context, TextUtils.isEmpty(service) ? text : text + "\n" + service, Toast.LENGTH_LONG).show();
    }
}
