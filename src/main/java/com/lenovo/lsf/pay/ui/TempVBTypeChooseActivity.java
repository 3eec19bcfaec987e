/*
 * Passes the intent it was started with to a callback stored in a static field, then finishes at
 * once. Before that it shows an untitled window with translucent bars and the pay result layout.
 * setCallback must be called before this activity starts, or the result is only logged.
 */
package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.lsf.pay.plugin.alipayquick.OnAlipayQuickCallBack;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.NotificationBarUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;

public class TempVBTypeChooseActivity extends Activity{

    private Context mContext;

    /**
     * Static, so it is shared by every instance and stays set until setCallback replaces it.
     */
    private static OnAlipayQuickCallBack callback;

    public static void setCallback(OnAlipayQuickCallBack callback) {
        TempVBTypeChooseActivity.callback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            NotificationBarUtil.getInstance().setDarkStatus(window,false);
        }
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_pay_result"));
        if(callback != null) {
            callback.onResult(getIntent());
        }else {
            LogUtil.i("paysdk","TempVBTypeChooseActivity callback ==null" );
        }
        // Finishing inside onCreate means the screen is never left open after the callback.
        finish();
    }
}
