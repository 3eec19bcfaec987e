/*
 * Routes a pay request either to the in-app payment screen or to a separate plugin app, then
 * relays the result. onCreate reads the request text and a package extra; an in-app route opens
 * PayManagerActivity at once, while the plugin route first needs plugin info, taken from
 * PayServiceManager's cache or fetched by a login call, and copies it into fields that
 * handlePluginCharge reads. That method opens the plugin, or shows an upgrade dialog that may ask
 * for storage permission before PluginUpgrader runs, and the upgrade path finishes this screen.
 * Both payment screens are opened with request code 110, whose result goes to the static listener
 * in LenovoPayApi.
 */
package com.lenovo.pay.api;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.listener.DialogClickListener;
import com.lenovo.pay.mobile.plugin.PluginConfig;
import com.lenovo.pay.mobile.upgrade.PluginUpgrader;
import com.lenovo.pay.mobile.ui.ConfirmDialog;
import com.lenovo.pay.mobile.ui.DialogBuilder;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.request.LoginInfoRequest;
import com.lenovo.pay.service.message.response.ProtocolResponse;
import com.lenovo.pop.utility.ToastUtils;

/**
 * 支付界面中转Activity：本地支付或插件支付
 *
 */
public class TransationPayManagerAcivity extends Activity{

    private static final String TAG = "PayManagerActivity";
    /**
     * Created in the constructor and never replaced here; it receives key events and the destroy
     * notice.
     */
    private PayProxy m_IPayManager;

    public TransationPayManagerAcivity() {
        m_IPayManager = new PayProxy();
    }
    /**
     * Set to this in onCreate for use inside the anonymous listeners.
     */
    TransationPayManagerAcivity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // input_param is passed unchanged to whichever payment screen opens; charge_pkg chooses
        // the route.
        String paramData = getIntent().getStringExtra("input_param");
        String package_name = getIntent().getStringExtra("charge_pkg");
        activity = this;
        // An empty or absent charge_pkg, or the listed package name, picks the in-app screen; any
        // other value takes the plugin route.
        if ("com.lenovo.lsf".equals(package_name)||TextUtils.isEmpty(package_name)) {
            AnalyticsHelper.trackPayResult("call_startpay", "local");
            Intent localWapPay = new Intent(activity, PayManagerActivity.class);
            // Confines the explicit intent to this app's own package.
            localWapPay.setPackage(activity.getPackageName());
            localWapPay.putExtra("input_param", paramData);
            // Code 110 is the only one onActivityResult answers, for both the local and plugin
            // screens.
            activity.startActivityForResult(localWapPay, 110);
            activity.overridePendingTransition(ResourceProxy.getAnim(activity,
                            "com_lenovo_pay_anim_enter"),
                    ResourceProxy.getAnim(activity,
                            "com_lenovo_pay_anim_exit"));
            LogUtil.i("paysdk", "===startPay local==========");
        } else {
            AnalyticsHelper.trackPayResult("call_startpay", "plugin");
            // Cached plugin info from an earlier login skips the network call; the fields must be
            // set before handlePluginCharge reads them.
            if(PayServiceManager.getPluginInfo() != null){
                baseVersionCode = PayServiceManager.getPluginInfo().getBaseVersionCode();
                UpdateVersionCode = PayServiceManager.getPluginInfo().getUpdateVersionCode();
                updateDownloadUrl = PayServiceManager.getPluginInfo().getDownLoadUrl();
                bForcedUpdate = PayServiceManager.getPluginInfo().isForcedUpdate();
                handlePluginCharge(paramData);
                return;
            }
            // Without cached info a login request is sent with the app id from meta-data,
            // BRAND_DEVICE as device info (brand x, device y gives x_y) and the installed plugin
            // version name.
            LoginInfoRequest request = new LoginInfoRequest();
            request.setAppId(Utility.getLenovoMetaData("lenovo.open.appid",activity));
            request.setDeviceInfo(Build.BRAND+"_"+Build.DEVICE);
            request.setPluginVersion(ToolUtils.getPluginVersionName(activity));
            final int loadText = ResourceProxy.getString(activity, "com_lenovo_pay_processing_text");
            LogUtil.i("paysdk", "===startPay response.getErrorCode() ==========");
            PayServiceManager.getInstance().login(activity,request, new PayServiceManager.OnResultProvider(activity, loadText) {
                @Override
                public void onResultProvider(int requestCode, ProtocolResponse response) {
                    LogUtil.i("paysdk", "===startPay response.getErrorCode() =="+(response == null ? "null" : response.getErrorCode()));
                    // Only error code 0 caches the plugin info and continues; a null response or
                    // any other code closes this screen without calling the pay listener.
                    if(response != null && response.getErrorCode() == 0){
                        PayServiceManager.setPluginInfo(response.getPluginInfo());
                        baseVersionCode = PayServiceManager.getPluginInfo().getBaseVersionCode();
                        UpdateVersionCode = PayServiceManager.getPluginInfo().getUpdateVersionCode();
                        updateDownloadUrl = PayServiceManager.getPluginInfo().getDownLoadUrl();
                        bForcedUpdate = PayServiceManager.getPluginInfo().isForcedUpdate();
                        handlePluginCharge(paramData);
                    }else{
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Copied from plugin info; UpdateVersionCode and bForcedUpdate drive the forced-upgrade test,
     * and updateDownloadUrl with UpdateVersionCode feed PluginUpgrader.
     */
    long baseVersionCode;
    long UpdateVersionCode;
    String updateDownloadUrl;
    boolean bForcedUpdate;
    /**
     * Opens the plugin only when it is installed, passes the base-version check, and is not behind
     * a forced update; every other case shows the upgrade dialog. Example: installed code 5,
     * update code 6, forced true gives the dialog; with forced false it goes on to the
     * base-version check.
     */
    final void handlePluginCharge(String paramData) {
        if (ToolUtils.isPluginInstall(activity)) {
            if(ToolUtils.getPluginVersionCode(activity) < UpdateVersionCode && bForcedUpdate){
                showPluginDownloadTip(true);
            }else {
                if (ToolUtils.isBaseVersion(activity)) {
                    try {
                        // The implicit action is limited to the package named by PluginConfig; if
                        // starting it throws, the failure is only tracked and this screen stays
                        // open.
                        Intent intent = new Intent("com.lenovogame.pay.PAY_MANAGER");
                        intent.putExtra("input_param", paramData);
                        intent.setPackage(PluginConfig.getInstance().getPluginPackage());
                        activity.startActivityForResult(intent, 110);
                        activity.overridePendingTransition(ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_enter"),
                                ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_exit"));
                        LogUtil.i("paysdk", "===startPay plugin==========");
                    } catch (Exception e) {
                        AnalyticsHelper.trackPayResult("call_startpay", "exception");
                    }
                } else {
                    showPluginDownloadTip(true);
                }
            }
        } else {// 安装插件
            showPluginDownloadTip(true);
        }
    }

    /**
     * True shows a dialog with no cancel, whose only exit is confirm; false shows a cancelable
     * ConfirmDialog whose cancel finishes. Each call in this class passes true.
     */
    private void showPluginDownloadTip(boolean forceUpdate) {
        int message = ResourceProxy.getString(activity, "com_lenovo_plugin_pay_update_tip_text");
        String tip = activity.getResources().getString(message);
        LogUtil.i(TAG, "showPluginDownloadTip=force=" + forceUpdate);
        if(forceUpdate){
            new DialogBuilder(activity)
                    .setTitle(activity.getResources().getString(
                            ResourceProxy.getString(activity,
                                    "com_lenovo_pay_update_title_text")))
                    .setMessage(tip)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setConfirmListener(new DialogClickListener() {
                        @Override
                        public void onDlgClick(View v) {
                            // Runtime permission is checked only when both the device and the
                            // app's target SDK are 23 or higher; otherwise the upgrade starts at
                            // once.
                            if(Build.VERSION.SDK_INT >= 23 && ToolUtils.getTargetSdk(activity) >= 23){
                                int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                LogUtil.i(TAG, "showPluginDownloadTip=hasWriteContactsPermission=" + writePermission);
                                if(writePermission != PackageManager.PERMISSION_GRANTED){ // 动态申请写存储卡权限
                                    String[] mStringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    // Returns without upgrading; onRequestPermissionsResult starts
                                    // the upgrade once the grant arrives.
                                    requestPermissions(mStringArray, CODE_FOR_WRITE_PERMISSION);
                                    return;
                                }
                                PluginUpgrader dialog = new PluginUpgrader(activity,
                                        0, updateDownloadUrl, UpdateVersionCode);
                                // Whatever state the upgrader reports, this screen finishes, so
                                // the pay request is not resumed afterwards.
                                dialog.startUpgrade(new ICallBack<Integer>() {
                                    @Override
                                    public void onCallBack(Integer state) {
                                        finish();
                                    }
                                },true);
                            }else {
                                PluginUpgrader dialog = new PluginUpgrader(activity,
                                        0, updateDownloadUrl, UpdateVersionCode);
                                dialog.startUpgrade(new ICallBack<Integer>() {
                                    @Override
                                    public void onCallBack(Integer state) {
                                        finish();
                                    }
                                },true);
                            }
                        }
                    }).show();
        } else {
            // Same confirm flow as the forced dialog, differing only in being cancelable and
            // finishing on cancel.
            new ConfirmDialog(activity)
                    .setTitle(activity.getResources().getString(
                            ResourceProxy.getString(activity,
                                    "com_lenovo_pay_update_title_text")))
                    .setMessage(tip).setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setConfirmListener(new DialogClickListener() {
                        @Override
                        public void onDlgClick(View v) {
                            if(Build.VERSION.SDK_INT >= 23 && ToolUtils.getTargetSdk(activity) >= 23){
                                int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                LogUtil.i(TAG, "showPluginDownloadTip=hasWriteContactsPermission=" + writePermission);
                                if(writePermission != PackageManager.PERMISSION_GRANTED){
                                    String[] mStringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    requestPermissions(mStringArray, CODE_FOR_WRITE_PERMISSION);
                                    return;
                                }
                                PluginUpgrader dialog = new PluginUpgrader(activity,
                                        0, updateDownloadUrl, UpdateVersionCode);
                                dialog.startUpgrade(new ICallBack<Integer>() {
                                    @Override
                                    public void onCallBack(Integer state) {
                                        finish();
                                    }
                                },true);
                            }else {
                                PluginUpgrader dialog = new PluginUpgrader(activity,
                                        0, updateDownloadUrl, UpdateVersionCode);
                                dialog.startUpgrade(new ICallBack<Integer>() {
                                    @Override
                                    public void onCallBack(Integer state) {
                                        finish();
                                    }
                                },true);
                            }
                        }
                    }).setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For code 110, signvalue and resultInfo from the returned intent go to the static
        // listener with the result code, then the screen closes with the same animations used to
        // open it.
        if (requestCode == 110) {
            // A null data intent or unset listener throws here and is caught, so finish still runs
            // but the listener is not told.
            try{
                LogUtil.i("test", "=TransationPayManagerAcivity====onActivityResult===requestCode====" + requestCode + "=resultCode=" + resultCode + "=data=" + data.getStringExtra("resultInfo"));
                String sign = data.getStringExtra("signvalue");
                String resultInfo = data.getStringExtra("resultInfo");
                LenovoPayApi.m_iAppCallbackListener.onPayResult(resultCode,sign,resultInfo);
            }catch (Exception e){

            }
            finish();
            overridePendingTransition(ResourceProxy.getAnim(this, "com_lenovo_pay_anim_enter"),
                    ResourceProxy.getAnim(this, "com_lenovo_pay_anim_exit"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go first to PayProxy; if it returns true the event is consumed.
        if ((null != m_IPayManager) && m_IPayManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 活动被销毁时 调用IPayManager接口，通知接口被面销毁
     */
    protected void onDestroy() {
        if (null != m_IPayManager) {
            m_IPayManager.onDestroy();
        }
        super.onDestroy();
    }

    // ------------------------以下是Activity生命周期定义及操作-----------------------------------
    @Override
    protected void onResume() {
        // These lifecycle callbacks only log through LenovoPayApi.e2cp around the super call.
        super.onResume();
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onResume: ");
    }

    @Override
    protected void onPause() {
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onPause: ");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onRestart: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onSaveInstanceState: ");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStart: ");
    }

    @Override
    protected void onStop() {
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStop: ");
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onConfigurationChanged: " + newConfig.toString() + "");
    }

    /**
     * WRITE_EXTERNAL_STORAGE请求码
     */
    int CODE_FOR_WRITE_PERMISSION = 120;
    /**
     * Uses the looper of the thread that builds the activity. What 124 shows a cancelable
     * permission-error dialog whose confirm finishes; 125 finishes directly; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 124:
                        new DialogBuilder(activity)
                                .setCancelable(true)
                                .setTitle(getString(ResourceProxy.getString(activity,"com_lenovo_pay_update_title_text")))
                                .setMessage(getString(ResourceProxy.getString(activity, "com_lenovo_localwap_permission_error_msg")))
                                .setConfirmListener(new DialogClickListener() {
                                    @Override
                                    public void onDlgClick(View v) {
                                        finish();
                                    }
                                }).show();
                    break;
                case 125:
                    finish();
                    break;
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are checked; a denial, a different permission or an
        // empty array from an interrupted request shows a toast asking to enable storage access in
        // settings, then finishes.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用write
                PluginUpgrader dialog = new PluginUpgrader(activity,
                        0, updateDownloadUrl, UpdateVersionCode);
                dialog.startUpgrade(new ICallBack<Integer>() {
                    @Override
                    public void onCallBack(Integer state) {
                        finish();
                    }
                },true);
            }else {
                //用户不同意，提示用户到设置中开启权限
                ToastUtils.makeText(this,"请在设置-应用管理-权限管理中开启读写存储卡权限！",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
