/*
 * Sends payment and game events to AnalyticsTracker as "GameCenterEvent" entries that share the
 * static fields below. init must run first: it starts the tracker, keeps the context and resolves
 * openAppId from manifest meta-data. It also starts InitTask and reads the channel. Each track
 * method builds a ParamMap from its arguments, these shared fields and fixed tags, substituting
 * "action" for an empty action. An exception from trackEvent is passed to trackThrowable.
 * ReportHandler, in the same package, reads appContext, lenovoId, openAppId and channel and sets
 * initialized after sending the one Init event.
 */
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

public class AnalyticsHelper {
    static Context appContext;
    static String lenovoId;
    static String openAppId = "";
    private static String transId;
    private static String appId;
    private static int waresId;
    private static int price;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first initializes
     * this class.
     */
    static Handler handler = new ReportHandler();
    /**
     * Set to true by ReportHandler after its Init event, so later messages send nothing.
     */
    static boolean initialized = false;
    static String channel;

    public static void init(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
        LogUtil.e("联想统计：SDK初始化 …… 成功");
        // appContext must be set before readAppId, which reads the manifest through it.
        appContext = context;
        openAppId = readAppId(appContext);
        reportInit();
        channel = Utility.getChannelString(AnalyticsHelper.appContext);
    }

    private static void reportInit() {
        new InitTask().execute(new Void[0]);
    }

    private static String readAppId(Context context) {
        // "lenovo.open.appid" is tried first, with "lenovoid:realm" as the fallback.
        String value = readMetaData("lenovo.open.appid", context);
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            value = readMetaData("lenovoid:realm", context);
            if (TextUtils.isEmpty(value)) {
                // Thrown out of init, this skips reportInit and the channel lookup.
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            } else {
                return value;
            }
        }
    }

    public static String readMetaData(String key, Context context) {
        String value = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // A missing meta-data bundle or key returns null. A missing package is printed and any
            // other exception is swallowed, and both also return null.
            if (metaData == null) {
                return value;
            }
            if (metaData.getString(key) == null) {
                return value;
            }
            value = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return value;
    }

    public static void trackPayResult(String action, String result) {
        ParamMap params = new ParamMap();
        // An empty or null lenovoId falls back to the MessageParams singleton's value.
        params.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        params.putExtra("appid", appId == null ? "" : appId);
        // A waresId of 0 is sent as an empty string, while price is always sent, even when it is
        // 0.
        params.putExtra("waresid", waresId == 0 ? "" : waresId + "");
        params.putExtra("transid", transId == null ? "" : transId);
        params.putExtra("resultcode", result == null ? "" : result);
        params.putExtra("price", price + "");
        params.putExtra("openappid", openAppId);
        params.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        params.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        params.putExtra("SPECIAL_V_CODE", "1");
        params.putExtra("SPECIAL_CHANNEL", "lestore");
        params.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            // Sent with a null label and a value of 0.
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    null, 0, params);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

    public static void trackCardPay(String action, String result, String cardType, int amount, String transId,
                                    String errorCode) {
        ParamMap params = new ParamMap();
        params.putExtra("transid", transId == null ? "" : transId);
        params.putExtra("errorCode", errorCode == null ? "" : errorCode);
        params.putExtra("resultcode", result == null ? "" : result);
        params.putExtra("cardtype", cardType == null ? "" : cardType);
        // An amount of 0 is sent as an empty string, as waresId is in trackPayResult.
        params.putExtra("amount", amount == 0 ? "" : amount + "");
        params.putExtra("price", price + "");
        params.putExtra("openappid", openAppId);
        params.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        params.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        params.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        params.putExtra("SPECIAL_V_CODE", "1");
        params.putExtra("SPECIAL_CHANNEL", "lestore");
        params.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    null, 0, params);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

    /**
     * An event with one parameter, sent as trackError sends its own without a cause.
     */
    public static void trackEvent(String action, String param) {
        trackError(action, param, null);
    }

    public static void trackError(String action, String param, String cause) {
        ParamMap params = new ParamMap();
        // param and cause fill numbered slots 1 and 2. param is also passed as the event label
        // below.
        params.put(1, "param", param);
        params.put(2, "cause", cause == null ? "" : cause);
        params.putExtra("openappid", openAppId);
        params.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? MessageParams.getInstance().lenovoId : lenovoId);
        params.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
        params.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        params.putExtra("SPECIAL_V_CODE", "1");
        params.putExtra("SPECIAL_CHANNEL", "lestore");
        params.putExtra("childChannel", !TextUtils.isEmpty(channel) ? channel : "");
        try {
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action) ? "action" : action,
                    param, 0, params);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }
}
