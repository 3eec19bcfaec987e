/*
 * Stores the access token in a private preferences file. apply returns at once and writes to disk
 * in the background, but reads in this process see the new value right away.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    private static final String PREF_NAME = "game_prefs";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void setAccessToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.apply();
    }
}
