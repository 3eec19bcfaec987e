/*
 * Sends the one-time "Init" event when it receives a message with what 0, as long as
 * AnalyticsHelper.initialized is still false. The event carries four device identifiers, read
 * through ToolUtils from AnalyticsHelper.appContext, plus the shared openAppId, lenovoId, channel
 * and fixed tags. Setting initialized afterwards makes later messages do nothing, and messages
 * with any other what are ignored.
 */
package com.lenovo.pay.analytics;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;

final class ReportHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // The check and the later set both run on this handler's Looper thread, so messages on
        // that thread cannot send the event twice.
        if ((msg.what == 0) && (!AnalyticsHelper.initialized)) {
            ParamMap params = new ParamMap();
            // appContext must already be set by AnalyticsHelper.init, since all four identifiers
            // are read through it.
            params.put(1, "did", ToolUtils.getTerminalId(AnalyticsHelper.appContext));
            params.put(2, "imei1", ToolUtils.getImei(AnalyticsHelper.appContext));
            params.put(3, "mac", ToolUtils.getMacAddress(AnalyticsHelper.appContext));
            params.put(4, "androidid", ToolUtils.getAndroidId(AnalyticsHelper.appContext));
            params.putExtra("openappid", AnalyticsHelper.openAppId);
            // Unlike the AnalyticsHelper track methods, there is no MessageParams fallback here:
            // an empty lenovoId is sent as an empty string.
            params.putExtra("lenovoid", TextUtils.isEmpty(AnalyticsHelper.lenovoId)
                    ? ""
                    : AnalyticsHelper.lenovoId);
            LogUtil.e("联想统计：SDK初始化 ……init lenovoID=" + AnalyticsHelper.lenovoId);
            params.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
            params.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
            params.putExtra("SPECIAL_V_CODE", "1");
            params.putExtra("SPECIAL_CHANNEL", "lestore");
            params.putExtra("childChannel", !TextUtils.isEmpty(AnalyticsHelper.channel)
                    ? AnalyticsHelper.channel
                    : "");
            String userName = LenovoIDApi.getUserName(AnalyticsHelper.appContext);
            // The account's user name is the event label.
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", "Init", userName, 0, params);
            // The flag is set only after trackEvent returns, so if that call throws, the flag
            // stays false and the next what 0 message sends the event again.
            AnalyticsHelper.initialized = true;
            LogUtil.e("联想统计：SDK开始事件 …… " + " LenovoName:" + userName);
        }
    }
}
