/*
 * Resolves the app id from manifest meta-data and keeps the image pop-up quota in the private
 * preferences file "pop_ad_show". The quota has three values: allowed shows per day (default 3),
 * shows counted so far, and the time of the last show. setAdShowTime adds one show and stamps the
 * current time. clearAdShowTime removes both the count and the stamp. isSameDayOfMillis compares
 * two stamps by calendar day.
 */
package com.lenovo.pop.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * The app id, and the daily quota of the login image pop-up: how many times the server allows it
 * a day, how many times and when it was last shown.
 */
public class Utility {
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";
    private static final String PREFS = "pop_ad_show";
    private static final String NEED_SHOW_TIME = "need_show_time";
    private static final String ALREADY_SHOW_TIME = "already_show_time";
    private static final String AD_SHOW_TIME = "ad_show_time";
    private static final int DEFAULT_NEED_SHOW_TIME = 3;

    /**
     * Tries the current meta-data key first, then the older realm key. If both are empty or
     * missing it throws, so a manifest without either key fails at the first call.
     */
    public static String getAppID(Context context) {
        String appId = getLenovoMetaData(GAME_APPID, context);
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        String realm = getLenovoMetaData(OLD_REALMID, context);
        if (!TextUtils.isEmpty(realm)) {
            return realm;
        }
        throw new RuntimeException("cannot get appid in PopWindowApi!");
    }

    public static String getLenovoMetaData(String name, Context context) {
        return com.lenovo.lsf.lenovoid.utility.Utility.getLenovoMetaData(name, context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getNeedShowTime(Context context) {
        return prefs(context).getInt(NEED_SHOW_TIME, DEFAULT_NEED_SHOW_TIME);
    }

    public static void setNeedShowTime(Context context, int times) {
        // commit() writes to storage before returning, on the calling thread.
        prefs(context).edit().putInt(NEED_SHOW_TIME, times).commit();
    }

    public static int getAlreadyShowTime(Context context) {
        return prefs(context).getInt(ALREADY_SHOW_TIME, 0);
    }

    public static long getAdShowTime(Context context) {
        return prefs(context).getLong(AD_SHOW_TIME, 0);
    }

    /**
     * Counts one more show, now.
     */
    public static void setAdShowTime(Context context) {
        SharedPreferences sp = prefs(context);
        // The count and the timestamp are written in one edit and committed together. After
        // clearAdShowTime, the next call stores a count of 1.
        sp.edit().putInt(ALREADY_SHOW_TIME, sp.getInt(ALREADY_SHOW_TIME, 0) + 1)
                .putLong(AD_SHOW_TIME, System.currentTimeMillis()).commit();
    }

    public static void clearAdShowTime(Context context) {
        // Leaves the allowed-shows value in place; only the count and the timestamp are removed.
        prefs(context).edit().remove(ALREADY_SHOW_TIME).remove(AD_SHOW_TIME).commit();
    }

    /**
     * Uses the default time zone and calendar day, not a 24-hour span. For example, 23:30 and
     * 00:30 on the next day are different days although one hour apart. Comparing YEAR as well
     * keeps day-of-year 10 of two different years apart.
     */
    public static boolean isSameDayOfMillis(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
