package com.lenovo.pay.analytics;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;

/**
 * Sends the one-time "Init" event. Only what == 0 is handled; other messages are ignored.
 */
final class ReportHandler extends Handler {
    @Override
    public void handleMessage(Message paramMessage) {
        // initialized prevents repeats. It is set only after trackEvent returns, so if building or
        // sending the event throws, a later message tries again.
        if ((paramMessage.what == 0) && (!AnalyticsHelper.initialized)) {
            ParamMap localParamMap = new ParamMap();
            localParamMap.put(1, "did", ToolUtils.getTerminalId(AnalyticsHelper.appContext));
            localParamMap.put(2, "imei1", ToolUtils.getImei(AnalyticsHelper.appContext));
            localParamMap.put(3, "mac", ToolUtils.getMacAddress(AnalyticsHelper.appContext));
            localParamMap.put(4, "androidid", ToolUtils.getAndroidId(AnalyticsHelper.appContext));
            localParamMap.putExtra("openappid", AnalyticsHelper.openAppId);
            localParamMap.putExtra("lenovoid", TextUtils.isEmpty(AnalyticsHelper.lenovoId)
                    ? ""
                    : AnalyticsHelper.lenovoId);
            LogUtil.e("联想统计：SDK初始化 ……init lenovoID=" + AnalyticsHelper.lenovoId);
            localParamMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV2.6.9.1");
            localParamMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
            localParamMap.putExtra("SPECIAL_V_CODE", "1");
            localParamMap.putExtra("SPECIAL_CHANNEL", "lestore");
            localParamMap.putExtra("childChannel", !TextUtils.isEmpty(AnalyticsHelper.channel)
                    ? AnalyticsHelper.channel
                    : "");
            // The account user name becomes the event label.
            String str = LenovoIDApi.getUserName(AnalyticsHelper.appContext);
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", "Init", str, 0, localParamMap);
            AnalyticsHelper.initialized = true;
            LogUtil.e("联想统计：SDK开始事件 …… " + " LenovoName:" + str);
        }
    }
}
