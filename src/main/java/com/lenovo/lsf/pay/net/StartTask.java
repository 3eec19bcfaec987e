/*
 * initLogin sends an InitRequest through ServiceManager; InitResponseListener takes the answer,
 * keeps it in initResponse, updates the stored balance and user name, and then calls
 * dealSessionResp. That method writes the settings to preferences, marks init data ready and
 * reports 0, and LoginResult turns the code into the screen's success or failure call.
 */
package com.lenovo.lsf.pay.net;

import android.app.Activity;

import com.lenovo.lsf.pay.net.request.InitRequest;
import com.lenovo.lsf.pay.net.response.InitResponse;
import com.lenovo.lsf.pay.ui.InitLoginListener;
import com.lenovo.lsf.pay.userdata.MyApplication;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.pay.mobile.utils.PreferencesHelper;

/**
 * Loads the cashier's data (channels, balance, notices) from mobile_cache.xhtml. The answer is
 * kept in initResponse and its settings in the preferences the screens read.
 */
public class StartTask {
    /**
     * Static and shared by every StartTask; null before the first answer, and InitResponseListener
     * resets it to null when a later init fails.
     */
    static InitResponse initResponse;
    private Activity mActivity;

    public StartTask(Activity activity) {
        this.mActivity = activity;
    }

    public static InitResponse getInitResponse() {
        return initResponse;
    }

    /**
     * The request goes out with the activity passed here, while dealSessionResp writes preferences
     * through the activity from the constructor.
     */
    public void initLogin(Activity activity, String appId, InitLoginListener listener) {
        InitRequest request = new InitRequest();
        request.setAppId(appId);
        // The authName is the value UserInfoManager holds in getmSt, read when the request is
        // built.
        request.setAuthName(UserInfoManager.getInstance().getmSt());
        ServiceManager.getInstance().init(activity, request, new InitResponseListener(this, new LoginResult(listener)));
    }

    void dealSessionResp(InitResponse response, IInitListener listener) {
        PreferencesHelper helper = new PreferencesHelper(mActivity);
        helper.put("service_info", response.getServiceInfo());
        helper.put("yingyongdou_rate", response.getRate());
        helper.put("yingyongdou_decimal", response.getDecimal());
        helper.put("yingyongdou_unit", response.getUnit());
        helper.put("direct_pay_version", response.getDirectPayVersion());
        // The flag is set before the listener is called, so its success handler already sees init
        // data marked ready.
        MyApplication.getInstance().setGetInitDataFinish(true);
        listener.onAfterInit(0, null, null);
    }

    /** Passes the init outcome on to the screen's listener. */
    static class LoginResult implements IInitListener {
        private InitLoginListener listener;

        LoginResult(InitLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAfterInit(int code, String first, String second) {
            // Only 0 counts as success; InitResponseListener sends every failure as -1, so
            // onFailListener receives -1.
            if (code == 0) {
                listener.onSuccessListener();
            } else {
                listener.onFailListener(code);
            }
        }
    }
}
