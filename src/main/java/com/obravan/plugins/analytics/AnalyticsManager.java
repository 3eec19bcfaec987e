/*
 * Unlike ADManager, the provider is loaded and initialized in one step in onApplicationCreate,
 * with no attachBaseContext hook. _provider is assigned before its create hook runs. A hook that
 * throws therefore leaves _provider set but _isActive false, and every later call is dropped. None
 * of the calls returns a value, and each one runs on the caller's thread without locking;
 * PaymentLogger, for example, sends its pay events this way.
 */
package com.obravan.plugins.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards lifecycle calls and game events to the one provider named in
 * config section "ANALYTICS". Every forward does nothing until setup has succeeded.
 */
public class AnalyticsManager {
    private static final String TAG = "Landlord";

    private static final AnalyticsManager _instance = new AnalyticsManager();

    /**
     * Checked first by every forward. Only a completed onApplicationCreate sets it.
     */
    private boolean _isActive = false;
    private AnalyticsProvider _provider = null;

    public static AnalyticsManager getInstance() {
        return _instance;
    }

    /**
     * Nothing guards against a second call, so calling this twice loads and initializes a new
     * provider that replaces the old one.
     */
    public void onApplicationCreate(GameApplication context) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            // Without an ANALYTICS section the manager stays inactive, and every event, including
            // pay_start and pay_end, is dropped.
            if (!config.has("ANALYTICS")) {
                Log.w(TAG, "No Analytics Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("ANALYTICS");
            String className = conf.getString("CLASS");
            // The class needs a public no-argument constructor and must be an AnalyticsProvider.
            // Either failure is caught below and leaves the manager inactive.
            _provider = (AnalyticsProvider)Class.forName(className).newInstance();
            _provider.onApplicationCreate(context, conf);

            Log.d(TAG, "Analytics Provider Initialized => " + className);

            // This is skipped if the provider's onApplicationCreate throws, so a provider that
            // fails to start never receives events.
            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Analytics Config Error => " + e.getMessage());
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
        if (!_isActive) return;
        _provider.onActivityCreate(activity, savedInstanceState);
    }

    public void onActivityResume(GameActivity activity) {
        if (!_isActive) return;
        _provider.onActivityResume(activity);
    }

    public void onActivityPause(GameActivity activity) {
        if (!_isActive) return;
        _provider.onActivityPause(activity);
    }

    public void onAppExit(GameActivity activity) {
        if (!_isActive) return;
        _provider.onAppExit(activity);
    }

    public void onAccountSignIn(String userId, String userName) {
        if (!_isActive) return;
        _provider.onAccountSignIn(userId, userName);
    }

    public void onEvent(Context context, String eventId) {
        if (!_isActive) return;
        _provider.onEvent(context, eventId);
    }

    /**
     * params is passed through as an opaque string; PaymentLogger sends the text of a JSON object
     * here.
     */
    public void onEvent(Context context, String eventId, String params) {
        if (!_isActive) return;
        _provider.onEvent(context, eventId, params);
    }

    /**
     * All arguments are passed through unchanged; the units of amount and coins are up to the
     * provider.
     */
    public void bonus(Context context, String eventId, int amount, float coins, int itemType) {
        if (!_isActive) return;
        _provider.bonus(context, eventId, amount, coins, itemType);
    }

    public void use(Context context, String itemId, int amount, float price) {
        if (!_isActive) return;
        _provider.use(context, itemId, amount, price);
    }

    public void buy(Context context, String itemId, int amount, float price) {
        if (!_isActive) return;
        _provider.buy(context, itemId, amount, price);
    }

    public void startLevel(Context context, String levelId) {
        if (!_isActive) return;
        _provider.startLevel(context, levelId);
    }

    public void finishLevel(Context context, String levelId) {
        if (!_isActive) return;
        _provider.finishLevel(context, levelId);
    }

    public void failLevel(Context context, String levelId) {
        if (!_isActive) return;
        _provider.failLevel(context, levelId);
    }

    /**
     * Like every other call, this is dropped while inactive, so errors that happen before setup
     * completes are not reported.
     */
    public void reportError(Context context, String msg) {
        if (!_isActive) return;
        _provider.reportError(context, msg);
    }
}
