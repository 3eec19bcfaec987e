/*
 * Wraps the AnalyticsTracker singleton so that SDK events carry a shared set of extra fields.
 * initAnalyticsTracker must run first: it starts the tracker once and caches the app ID, the child
 * channel and the Context in static fields that every track method reads later. trackEvent,
 * trackEvent_IDUSER and trackEventFail add version tags, the app ID and the channel to a ParamMap.
 * When the map (or the name) is null, they fall back to a plain tracker call. trackEventCommon
 * attaches user, device, network and timestamp fields instead. The short overloads pass a fresh
 * ParamMap, so they always take the enriched path.
 */
package com.lenovo.pop.analytics;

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

public class AnalyticsDataHelper {

	private static final String GAME_APPID = "lenovo.open.appid";
	private static final String OLD_REALMID = "lenovoid:realm";

	/**
	 * Holds the channel string read in initAnalyticsTracker and stays null until then, which is
	 * why senders substitute an empty string.
	 */
	private static String childChannel;
	/**
	 * Holds the Context kept by initAnalyticsTracker. trackEventCommon dereferences it for device
	 * and display data, so calling that method before initialization throws a NullPointerException
	 * at the Display field.
	 */
	private static Context mContext;

    /**
     * Starts as an empty string and is replaced by the resolved ID in initAnalyticsTracker.
     */
    private static String appID = "";

	public static void initAnalyticsTracker(Context context) {
		// Only the first call starts the tracker with logging enabled. Later calls skip this block
		// but still refresh the cached app ID, channel and Context below.
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {

			AnalyticsTracker.getInstance().showLog(true);
			AnalyticsTracker.getInstance().initialize(context);
		}

		// getAppID throws when neither metadata key is set, and in that case the channel and the
		// Context are never stored.
		appID = getAppID(context);
		childChannel = Utility.getChannelString(context);
		mContext = context;
	}
	// 获取app ID
	private static String getAppID(Context context) {
		// Prefers the lenovo.open.appid metadata value. Only when that is empty does it try the
		// older lenovoid:realm key, and with both empty it throws a RuntimeException instead of
		// returning a default.
		String appID = com.lenovo.pop.utility.Utility.getLenovoMetaData(
				GAME_APPID, context);
		if (!TextUtils.isEmpty(appID)) {
			return appID;
		} else {
			String oldAppID = com.lenovo.pop.utility.Utility.getLenovoMetaData(
					OLD_REALMID, context);
			if (!TextUtils.isEmpty(oldAppID)) {
				return oldAppID;
			}
		}
		throw new RuntimeException("cannot get appid in LenovoGameApi!");
	}

	/**
	 * 
	 * @param category
	 *            category of the event
	 * @param action
	 *            action
	 */
	public static void trackEvent(String category, String action) {
		// Passes a new empty map, so the enriched branch of the five-argument overload runs with a
		// null label and a value of 0.
		trackEvent(category, action, null, 0, new ParamMap());
	}

	public static void trackEvent(String category, String action,
			String label, int value, ParamMap extraData) {
		// A null map skips every extra field and sends only the category, action, label and value.
		// A non-null map is modified in place, so the caller's map keeps these keys afterwards.
		if (extraData != null) {
			extraData.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN"); // 定义产品的id值
			extraData.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1"); // 定义变量SDK的版本名称
			extraData.putExtra("SPECIAL_V_CODE", "20151224"); // 定义变量SDK的版本修改时间
			extraData.putExtra("SPECIAL_CHANNEL", appID);
            // Before initialization childChannel is null, so an empty string is sent in its place.
            extraData.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test","childChannel = "+childChannel);

			AnalyticsTracker.getInstance().trackEvent(category, action,
					label, value, extraData);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action,
					label, value);
		}
	}
	

    public static void trackEventCommon(String category, String action){
        trackEventCommon(category, action, null, 0, new ParamMap());
    }

    public static void trackEventCommon(String category, String action,
                                        String label, int value, ParamMap extraData) {
        // A null map is replaced by a new one, so this method always sends the full field set. A
        // map the caller supplies is filled in place.
        ParamMap tempParamMap = extraData == null ? new ParamMap():extraData;
        // No locale or time zone is passed, so the device defaults decide the formatting.
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate   =   new Date(System.currentTimeMillis());//获取当前时间

        tempParamMap.putExtra("LenovoID", UserInfoManager.getInstance().getUserID());
        tempParamMap.putExtra("GameID", TextUtils.isEmpty(appID) ? "" : appID);
        tempParamMap.putExtra("ChannelID", TextUtils.isEmpty(childChannel) ? "" : childChannel);

        tempParamMap.putExtra("IMEI", DeviceInfoUtil.getImeiAddr(mContext) );
        tempParamMap.putExtra("MODEL", DeviceInfoUtil.getDeviceModelUTF(mContext));
        tempParamMap.putExtra("OS", DeviceInfoUtil.getOsVersion(mContext));
        tempParamMap.putExtra("SDKVersion", "SDK.V2.6.1");

        tempParamMap.putExtra("Position", "");

        tempParamMap.putExtra("IP", DeviceInfoUtil.getMacAddr(mContext));

        tempParamMap.putExtra("NetType", DeviceInfoUtil.getNetworkType(mContext));
        tempParamMap.putExtra("Signal", DeviceInfoUtil.getSimOperatorName(mContext));
        // Width and height in pixels are joined by x; for example, 1080 and 1920 give 1080x1920.
        tempParamMap.putExtra("Display", mContext.getResources().getDisplayMetrics().widthPixels + "x" + mContext.getResources().getDisplayMetrics().heightPixels);


        // Time and OPTime both format the single Date taken above, so their values always match.
        tempParamMap.putExtra("Time", formatter.format(curDate));

        tempParamMap.putExtra("OPTime", formatter.format(curDate));

        AnalyticsTracker.getInstance().trackEvent(category, action,
                label, value, tempParamMap);
    }

    public static void trackEvent_IDUSER(String category, String action,
            String label, int value, String name) {
        // The name decides the branch: without it, the event goes out with no extras at all,
        // including the channel fields.
        if (name != null) {
            ParamMap extraData = new ParamMap();
            extraData.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN"); // 定义产品的id值
            extraData.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1"); // 定义变量SDK的版本名称
            extraData.putExtra("SPECIAL_V_CODE", "20151224"); // 定义变量SDK的版本修改时间
            extraData.putExtra("SPECIAL_CHANNEL", appID);
            extraData.putExtra("name", name);
            extraData.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test", "childChannel = " + childChannel);

            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0,
                    extraData);
        } else {
            AnalyticsTracker.getInstance().trackEvent(category, action, label,
                    value);
        }
    }

	public static void trackEventFail(String category, String action,
			String label, int value, ParamMap extraData) {
		if (extraData != null) {
			extraData.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN"); // 定义产品的id值
			extraData.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1"); // 定义变量SDK的版本名称
			extraData.putExtra("SPECIAL_V_CODE", "20151224"); // 定义变量SDK的版本修改时间
			extraData.putExtra("SPECIAL_CHANNEL", appID);
			// Copies the label into the map under fail_result, in addition to passing it as the
			// event label.
			extraData.put(1, "fail_result", label);
            extraData.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.i("test", "childChannel = " + childChannel);

            AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0,
					extraData);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}
	}

	public static void trackEventFail(String category, String action,
			String label) {
		// Uses a fixed value of 1 and a fresh map, so the enriched branch that records fail_result
		// always runs.
		trackEventFail(category, action, label, 1, new ParamMap());
	}

}
