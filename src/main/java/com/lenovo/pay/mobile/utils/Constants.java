/*
 * Holds fixed values shared across the payment utilities: host strings for the different
 * environments, HTTP timeouts in milliseconds, client version labels, package and activity names
 * used to reach the charge component, intent extra keys, and the integer result codes for a
 * payment. Every member is static, and the private constructor keeps the class from being
 * instantiated.
 */
package com.lenovo.pay.mobile.utils;

public class Constants {
    public static final String AvatarVersionCode="20151224";
    public static final String AvatarVersionName="V2.6.1";

    //对外开发
    public static final String HOST_PRODUCT = "https://wallet.example/";
    public static final String RID = "pay-gateway.example";
    //卡充测试环境
    public static final String HOST_QA = "http://pay-gateway.example/";
    public static final String HOST_TEST = "http://10.119.9.73:9102/";
    public static final String H5MAIN_HOST="https://wallet.example";

    /**
     * Timeouts are in milliseconds, so 30 * 1000 is 30 seconds. The download thread sets its own
     * 25 s connect and 45 s read timeouts instead of these.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 30 * 1000;
    public static final int HTTP_READ_TIMEOUT = 30 * 1000;
    // 命令字打包
    public static final String CLIENT_VERSION_HEAD = "LenovoGameCenter";
    public static final String CLIENT_VERSION = "V2.6.9.1";

    // 联想充值中心包名及activity
    public static final String CHARGE_APK = "com.lenovo.lsf";
    public static final String CHARGE_ACTIVITY = "com.lenovo.lsf.account.VB_TYPE_CHOOSE";
    public static final String CHARGE_PARAMS = "charge_params";
    public static final String CHARGE_PKG = "charge_pkg";
    public static final String INPUT_PARAM = "input_param";

    //支付插件信息
    public static final String PLUGIN_APK_PKGNAME = "com.lenovogame.pay";
    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    //vb 支付逻辑版本
    public static final int ZUK_APK_VERSIONCODE=4202074;
    /** 支付结果码 */
    public static final int PAY_SUCCESS = 1001;
    public static final int PAY_FAIL = 1002;
    public static final int PAY_CANCEL = 1003;
    public static final int PAY_HANDLING = 1004;
    public static final String lenovoID="lenovoID";
    public static final String Token="YOUR_TOKEN";

   public static final String PLATFORMID_FOLDER = ".lenovo";

     //待捆绑插件版本信息
     public static int LOCAL_CHARGER_VERSION_CODE = 1;

    private Constants() {
    }
}
