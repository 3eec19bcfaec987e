/*
 * Keeps the payment ids in one lazily created shared instance and opens the payment screens.
 * Callers get the instance through getInstance, register ids with the validating init and add
 * methods or with the plain setters, then call showVbCenter, payForVB or payForTequan. Each of
 * those three packs its arguments into Intent extras and starts an activity from the caller's
 * context. Payment results do not come back through these methods: the callback is handed to the
 * chosen activity class through its static setCallback.
 */
package com.lenovo.lsf.pay;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.pay.ui.TeQuanTypeChooseActivity;
import com.lenovo.lsf.pay.ui.VBCenterActivity;
import com.lenovo.lsf.pay.ui.VBTypeChooseActivity;

public class PayManager {
    private static final String TAG = "PayManager";
    private String mPayAppId;
    private String mPaySecret;
    /**
     * Static, unlike the other ids, so it belongs to the class rather than the instance; both
     * addWxAppId and setmWxAppId write it.
     */
    private static String mWxAppId;
    private String mSmsAppId;
    private String mSmsMerId;
    private static PayManager mInstance = null;

    public String getmPayAppId() {
        return mPayAppId;
    }

    public void setmPayAppId(String mPayAppId) {
        this.mPayAppId = mPayAppId;
    }

    public String getmPaySecret() {
        return mPaySecret;
    }

    public void setmPaySecret(String mPaySecret) {
        this.mPaySecret = mPaySecret;
    }

    public String getmWxAppId() {
        return mWxAppId;
    }

    public void setmWxAppId(String mWxAppId) {
        PayManager.mWxAppId = mWxAppId;
    }

    public String getmSmsAppId() {
        return mSmsAppId;
    }

    public void setmSmsAppId(String mSmsAppId) {
        this.mSmsAppId = mSmsAppId;
    }

    public String getmSmsMerId() {
        return mSmsMerId;
    }

    public void setmSmsMerId(String mSmsMerId) {
        this.mSmsMerId = mSmsMerId;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; every later call
     * returns that same object.
     */
    public static synchronized PayManager getInstance() {
        if(mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    private PayManager() {

    }

    /**
     * Only the callback is used: when present it is told right away, before this method returns,
     * that initialisation has finished.
     */
    public void init(Context context, String appId, OnInitCallback callback) {
        if(callback != null) {
            callback.onInitFinishCallback();
        }
    }

    /**
     * Checks before storing: a null context, or a null or empty id or secret, returns false and
     * leaves the stored pair unchanged. The context is only checked, never kept.
     */
    public boolean initAppIdAndSecret(Context context, String payAppId, String paySecret) {
        if(context == null) {
            return false;
        }
        if(payAppId == null || payAppId.isEmpty()) {
            return false;
        }
        if(paySecret == null || paySecret.isEmpty()) {
            return false;
        }

        mPayAppId = payAppId;
        mPaySecret = paySecret;
        return true;
    }

    public boolean addWxAppId(Context context, String wxAppId) {
        if(context == null) {
            return false;
        }
        if(wxAppId == null || wxAppId.isEmpty()) {
            return false;
        }

        mWxAppId = wxAppId;
        return true;
    }

    /**
     * Applies the same checks as initAppIdAndSecret, so both ids are stored together or neither
     * is.
     */
    public boolean addSmsAppId(Context context, String smsAppId, String smsMerId) {
        if(context == null) {
            return false;
        }
        if(smsAppId == null || smsAppId.isEmpty()) {
            return false;
        }
        if(smsMerId == null || smsMerId.isEmpty()) {
            return false;
        }

        mSmsAppId = smsAppId;
        mSmsMerId = smsMerId;
        return true;
    }

    /**
     * Starts the activity from the given context without adding a new-task flag, so the context is
     * expected to be an Activity.
     */
    public void showVbCenter(Context context, String currentAccount, String st) {
        Intent intent = new Intent();
        intent.putExtra("current_account", currentAccount);
        intent.putExtra("current_st", st);
        intent.setClass(context, VBCenterActivity.class);
        context.startActivity(intent);
    }

    public void payForVB(Context context, String key, String chargeParams, String currentAccount, OnPayCallback callback) {
        Intent intent = new Intent();
        intent.setClass(context, VBTypeChooseActivity.class);
        // key names a boolean extra that is set to true; a null or empty key adds nothing.
        if(key != null && !key.isEmpty())
            intent.putExtra(key, true);
        if(chargeParams != null) {
            intent.putExtra("charge_params", chargeParams);
        }
        if(currentAccount != null) {
            intent.putExtra("current_account", currentAccount);
        }
        if(callback != null) {
            // The callback reaches the activity through a static setter on its class rather than
            // through the Intent, and it is set before the launch.
            VBTypeChooseActivity.setCallback(callback);
        }
        context.startActivity(intent);
    }

    public void payForTequan(Context context, String orderid, double amount, String appId, String userId, String goodsInfo, String st, OnPayCallback callback) {
        Intent intent = new Intent(); 
        intent.setClass(context, TeQuanTypeChooseActivity.class);
        // Every value is put without a null check, and amount goes in as a double extra. userId is
        // stored under product_name and goodsInfo under private_data.
        intent.putExtra("order_id", orderid);
        intent.putExtra("amount", amount);
        intent.putExtra("app_id", appId);
        intent.putExtra("product_name", userId);
        intent.putExtra("private_data", goodsInfo);
        intent.putExtra("current_st", st);

        if(callback != null) {
            TeQuanTypeChooseActivity.setCallback(callback);
        }
        context.startActivity(intent);
    }
}
