package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.StFetcher;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Base of the SDK's form screens: resources by name, the screen title from getCustomTitle, and
 * closing on the "CLOSE_SDK_ALL_ACTIVITIES" broadcast that closeAllActivity sends.
 */
public abstract class BaseActivity extends Activity {
    private CloseSdkReceiver closeSdkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeSdkReceiver = new CloseSdkReceiver(this);
        registerReceiver(closeSdkReceiver, new IntentFilter("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeSdkReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTitle(getCustomTitle());
    }

    public abstract String getCustomTitle();

    protected int id(String name) {
        return ResourceProxy.getResource(this, "id", name);
    }

    /**
     * The prefix is added here: stringInternal("title_regist") finds "com_lenovo_lsf_title_regist".
     */
    protected int stringInternal(String name) {
        return ResourceProxy.getIdentifier(this, "string", name);
    }

    protected void closeAllActivity() {
        Intent intent = new Intent("CLOSE_SDK_ALL_ACTIVITIES");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Registers the phone number with the SMS code and signs it in: the account's TGT and user id
     * are stored under the phone number, so tickets can be fetched for it next. On failure
     * getError() gives the server's code.
     */
    public static class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
        private final BaseActivity activity;
        private String error;

        public RegistAndLoginTask(BaseActivity activity) {
            this.activity = activity;
        }

        public void registWithPhone(String phone, String code, String areaCode) {
            execute(phone, code, areaCode);
        }

        public String getError() {
            return error;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String result = LenovoIdServerApi.regLogin(activity, params[0], params[1], params[2]);
            if (Utility.isFailed(result)) {
                LogUtil.d("RegistAndLoginTask", "regLogin failed: " + result);
                error = result;
                return false;
            }
            // "userid:username:tgt"
            String[] parts = result.split(":", 3);
            StFetcher.saveLogin(activity, params[0], parts[0], parts[2]);
            return true;
        }
    }
}
