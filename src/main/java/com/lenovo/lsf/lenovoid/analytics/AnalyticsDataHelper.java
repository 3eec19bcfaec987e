/*
 * Sends analytics events through the AnalyticsTracker singleton, adding shared attributes to each.
 * initAnalyticsTracker has to run first: it initialises the tracker once and caches the app ID,
 * the channel and the context in static fields that every track method reads. trackEventCommon,
 * for example, calls getResources on the cached context. The trackEvent, trackEvent_IDUSER and
 * trackEventFail methods add the SPECIAL_* attributes. trackEventCommon instead adds user, device
 * and time fields. event_LoginSUCCESS builds its map on a background thread and passes it to
 * trackEvent.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.user.UserInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统计数据，调用{@link AnalyticsTracker}的调用进行埋点
 */
public class AnalyticsDataHelper {

    /**
     * Set by initAnalyticsTracker from the app's meta-data and sent as both SPECIAL_CHANNEL and
     * GameID.
     */
    private static String appID = "";
    private static String childChannel;
    private static Context mContext;
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";

    public static void event_LoginSUCCESS(final Context context, final String userId, final String mobile) {
        // Only a null userId skips the event; an empty one is still sent, as "".
        if (userId == null) {
            return;
        }
        // Device lookups and sending happen on a new thread, so the caller is not blocked. The
        // event is recorded with value 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParamMap param = new ParamMap();
                param.putExtra("UserID", TextUtils.isEmpty(userId) ? "" : userId);
                param.putExtra("mobile", TextUtils.isEmpty(mobile) ? "" : mobile);
                param.putExtra("Model", DeviceInfoUtil.getDeviceModelUTF(context));
                param.putExtra("OSVersion", DeviceInfoUtil.getOsVersion(context));
                param.putExtra("SDKVersion", "SDK.V2.6.1");
                param.putExtra("AppID", appID);
                trackEvent("event_LoginSUCCESS", "loginSuccess", "登录成功", 1, param);
            }
        }).start();
    }


    public static void initAnalyticsTracker(Context context) {
        // The tracker is initialised only once, but repeated calls still refresh the cached app
        // ID, channel and context.
        if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
            AnalyticsTracker.getInstance().showLog(true);
            AnalyticsTracker.getInstance().initialize(context);
        }
        // If getAppID throws, childChannel and mContext stay unset.
        appID = getAppID(context);
        childChannel = Utility.getChannelString(context);
        mContext = context;
    }


    //获取GAMEID
    private static String getAppID(Context context) {
        String appID;
        // lenovo.open.appid is preferred, and lenovoid:realm is the fallback when the first key is
        // empty or missing.
        appID = Utility.getLenovoMetaData(GAME_APPID, context);
        if (!TextUtils.isEmpty(appID)) {
            return appID;
        }
        appID = Utility.getLenovoMetaData(OLD_REALMID, context);
        if (!TextUtils.isEmpty(appID)) {
            return appID;
        }
        // Neither key is present, so initialisation fails instead of sending events without an app
        // ID.
        throw new RuntimeException("cannot get appid in LenovoGameApi!");
    }

    public static void trackEvent(String category, String action) {
        // Passing a new empty map rather than null makes sure the default attributes are still
        // added.
        trackEvent(category, action, null, 0, new ParamMap());
    }

    /**
     * 带属性的接口，{@link AnalyticsTracker#trackEvent(String, String, String, int, ParamMap)}
     */
    public static void trackEvent(String category, String action, String label, int value, ParamMap param) {
        // The caller's map is changed in place. A null map goes through the four-argument overload
        // with no default attributes.
        if (param != null) {
            // 添加默认属性
            param.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            param.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
            param.putExtra("SPECIAL_V_CODE", "20151224");
            // SPECIAL_CHANNEL carries the app ID; the channel string itself travels as
            // childChannel.
            param.putExtra("SPECIAL_CHANNEL", appID);
            param.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, param);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    public static void trackEventCommon(String category, String action) {
        trackEventCommon(category, action, null, 0, new ParamMap());
    }

    /**
     * A null param is replaced by a new map, so the common fields are always sent.
     */
    public static void trackEventCommon(String category, String action, String label, int value, ParamMap param) {
        ParamMap map = param == null ? new ParamMap() : param;
        // One Date instance feeds both Time and OPTime, so the two always show the same second.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());

        map.putExtra("LenovoID", UserInfoManager.getInstance().getUserID());
        // 游戏ID
        map.putExtra("GameID", TextUtils.isEmpty(appID) ? "" : appID);
        // 渠道ID
        map.putExtra("ChannelID", TextUtils.isEmpty(childChannel) ? "" : childChannel);
        // 设备IMEI
        map.putExtra("IMEI", DeviceInfoUtil.getImeiAddr(mContext));
        // 设备信息
        map.putExtra("MODEL", DeviceInfoUtil.getDeviceModelUTF(mContext));
        // 客户端操作系统
        map.putExtra("OS", DeviceInfoUtil.getOsVersion(mContext));
        // SDK版本
        map.putExtra("SDKVersion", "SDK.V2.6.1");

        // 游戏中的位置
        map.putExtra("Position", "");
        map.putExtra("IP", DeviceInfoUtil.getMacAddr(mContext));
        // 联网方式
        map.putExtra("NetType", DeviceInfoUtil.getNetworkType(mContext));
        map.putExtra("Signal", DeviceInfoUtil.getSimOperatorName(mContext));
        // 设备屏幕分辨率
        map.putExtra("Display", mContext.getResources().getDisplayMetrics().widthPixels + "x"
                + mContext.getResources().getDisplayMetrics().heightPixels);
        // 时间，格式“yyyy年MM月dd日 HH:mm:ss”
        map.putExtra("Time", format.format(date));
        map.putExtra("OPTime", format.format(date));
        AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
    }


    /**
     * A non-null name gets a new map with the defaults plus "name", sent through the six-argument
     * trackEvent with 0 as the extra argument. A null name sends a bare event.
     */
    public static void trackEvent_IDUSER(String category, String action, String label, int value, String name) {
        if (name != null) {
            ParamMap param = new ParamMap();
            // 添加默认属性
            param.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            param.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
            param.putExtra("SPECIAL_V_CODE", "20151224");
            param.putExtra("SPECIAL_CHANNEL", appID);
            param.putExtra("name", name);
            param.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0, param);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }


    public static void trackEventFail(String category, String action, String label, int value, ParamMap param) {
        if (param != null) {
            // 添加默认属性
            param.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            param.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
            param.putExtra("SPECIAL_V_CODE", "20151224");
            param.putExtra("SPECIAL_CHANNEL", appID);
            // The label is also stored as the "fail_result" attribute through put with index 1,
            // besides being passed as the event label.
            param.put(1, "fail_result", label);
            param.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0, param);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    public static void trackEventFail(String category, String action, String label) {
        // Short form that records the failure with value 1 and a new map, so the defaults are
        // included.
        trackEventFail(category, action, label, 1, new ParamMap());
    }
}
