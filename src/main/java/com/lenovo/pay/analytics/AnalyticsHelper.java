package com.lenovo.pay.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.service.message.parameter.MessageParams;

/**
 * Static payment analytics. init sets the context, app id and channel that every event carries.
 */
public class AnalyticsHelper {
    static Context appContext;
    static String lenovoId;
    static String openAppId = "";
    private static String transId;
    private static String appId;
    private static int waresId;
    private static int price;
    static Handler handler = new ReportHandler();
    static boolean initialized = false;
    static String channel;

    public static void init(Context paramContext) {
        // The tracker is initialized first. If readAppId throws, init stops there, before
        // reportInit runs and before channel is read.
        AnalyticsTracker.getInstance().initialize(paramContext);
        LogUtil.e("联想统计：SDK初始化 …… 成功");
        appContext = paramContext;
        openAppId = readAppId(appContext);
        reportInit();
        channel = Utility.getChannelString(AnalyticsHelper.appContext);
    }

    private static void reportInit() {
        new InitTask().execute(new Void[0]);
    }

    private static String readAppId(Context paramContext) {
        // The open app id key is preferred and the realm key is the fallback. With neither set,
        // this throws and init fails.
        String str = readMetaData("lenovo.open.appid", paramContext);
        if (!TextUtils.isEmpty(str)) {
            return str;
        } else {
            str = readMetaData("lenovoid:realm", paramContext);
            if (TextUtils.isEmpty(str)) {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            } else {
                return str;
            }
        }
    }

    /**
     * Returns null when the app has no meta-data, the key is missing, the value is not a string,
     * or any exception occurs.
     */
    public static String readMetaData(String paramString, Context paramContext) {
        String value = null;
        try {
            PackageManager localPackageManager = paramContext.getPackageManager();
            ApplicationInfo localApplicationInfo = localPackageManager
                    .getApplicationInfo(paramContext.getPackageName(), 128);
            Bundle localBundle = localApplicationInfo.metaData;
            if (localBundle == null) {
                return value;
            }
            if (localBundle.getString(paramString) == null) {
                return value;
            }
            value = localBundle.getString(paramString);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            localNameNotFoundException.printStackTrace();
        } catch (Exception localException) {
        }
        return value;
    }

    public static void trackPayResult(String action, String result) {
        ParamMap localParamMap = new ParamMap();
        // Falls back to the lenovoId in MessageParams when the static one is null or empty.
        localParamMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        localParamMap.putExtra("appid", appId == null ? "" : appId);
        // waresId 0 is sent as "", while price is always sent, "0" included.
        localParamMap.putExtra("waresid", waresId == 0 ? "" : waresId + "");
        localParamMap.putExtra("transid", transId == null ? "" : transId);
        localParamMap.putExtra("resultcode", result == null ? "" : result);
        localParamMap.putExtra("price", price + "");
        localParamMap.putExtra("openappid", openAppId);
        localParamMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        localParamMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        localParamMap.putExtra("SPECIAL_V_CODE", "1");
        localParamMap.putExtra("SPECIAL_CHANNEL", "lestore");
        localParamMap.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            // An empty action is reported as "action". Exceptions from trackEvent go to the
            // tracker instead of reaching the caller.
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    null, 0, localParamMap);
        } catch (Exception localThrowable) {
            AnalyticsTracker.getInstance().trackThrowable(localThrowable);
        }
    }

    public static void trackCardPay(String action, String result, String cardType, int amount, String transId,
                                    String errorCode) {
        ParamMap localParamMap = new ParamMap();
        localParamMap.putExtra("transid", transId == null ? "" : transId);
        localParamMap.putExtra("errorCode", errorCode == null ? "" : errorCode);
        localParamMap.putExtra("resultcode", result == null ? "" : result);
        localParamMap.putExtra("cardtype", cardType == null ? "" : cardType);
        // amount 0 is sent as "" rather than "0".
        localParamMap.putExtra("amount", amount == 0 ? "" : amount + "");
        localParamMap.putExtra("price", price + "");
        localParamMap.putExtra("openappid", openAppId);
        localParamMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        localParamMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        localParamMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        localParamMap.putExtra("SPECIAL_V_CODE", "1");
        localParamMap.putExtra("SPECIAL_CHANNEL", "lestore");
        localParamMap.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    null, 0, localParamMap);
        } catch (Exception localThrowable) {
            AnalyticsTracker.getInstance().trackThrowable(localThrowable);
        }
    }

    /**
     * An event with one parameter, sent as trackError sends its own without a cause.
     */
    public static void trackEvent(String action, String param) {
        trackError(action, param, null);
    }

    public static void trackError(String action, String param, String cause) {
        ParamMap localParamMap = new ParamMap();
        // param fills both slot 1 and the event label. Unlike cause, it is not replaced when null.
        localParamMap.put(1, "param", param);
        localParamMap.put(2, "cause", cause == null ? "" : cause);
        localParamMap.putExtra("openappid", openAppId);
        localParamMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        localParamMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        localParamMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        localParamMap.putExtra("SPECIAL_V_CODE", "1");
        localParamMap.putExtra("SPECIAL_CHANNEL", "lestore");
        localParamMap.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    param, 0, localParamMap);
        } catch (Exception localThrowable) {
            AnalyticsTracker.getInstance().trackThrowable(localThrowable);
        }
    }
}
