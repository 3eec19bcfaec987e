package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.pop.user.UserInfoManager;

/**
 * Marks, in the SDK's analytics, the signed-in account whose request followed a notice's link.
 */
class SdkUtil {

    static void addRequestIDSign(Context context) {
        AnalyticsDataHelper.trackEvent_IDUSER("lenovoid_login", "com_activity_click", context.getPackageName(), 1,
                UserInfoManager.getInstance().getUserID());
    }
}
