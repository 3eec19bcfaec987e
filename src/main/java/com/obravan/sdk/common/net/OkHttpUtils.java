package com.obravan.sdk.common.net;

import android.content.Context;
import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Process-wide HTTP setup, done once from GameApplication.onCreate. The game's requests go through
 * HttpURLConnection (HttpUtils, GEOUtils); init gives them one shared cookie store, so a session
 * cookie set by a game server is sent back on later requests to that server.
 */
public class OkHttpUtils {
    private static final String TAG = "Landlord";

    public static void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
        Log.d(TAG, "HTTP Initialized => " + context.getPackageName());
    }
}
