/*
 * Defines the hooks an analytics backend implements: app and activity lifecycle, sign-in, custom
 * events, item flow, level progress and error reports. Only onApplicationCreate does any work
 * here. It saves the config section so that a subclass can read it later through getConfig.
 */
package com.obravan.plugins.analytics;

import android.content.Context;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * Base provider whose hooks all do nothing, so a subclass overrides only the ones it needs.
 */
public class AnalyticsProvider {
    /**
     * Stays null until onApplicationCreate runs, so getConfig returns null if it is called
     * earlier.
     */
    private JSONObject _config = null;

    public void onApplicationCreate(GameApplication context, JSONObject conf) {
        _config = conf;
    }

    public JSONObject getConfig() {
        return _config;
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {

    }

    public void onActivityResume(GameActivity activity) {

    }

    public void onActivityPause(GameActivity activity) {

    }

    public void onAppExit(GameActivity activity) {

    }

    public void onAccountSignIn(String userId, String userName) {

    }

    public void onEvent(Context context, String eventId) {

    }

    public void onEvent(Context context, String eventId, String params) {

    }

    /**
     * Each hook below ignores its arguments here, so a subclass that does not override one drops
     * that event without notice.
     */
    public void bonus(Context context, String eventId, int amount, float coins, int itemType) {

    }

    public void use(Context context, String itemId, int amount, float price) {

    }

    public void buy(Context context, String itemId, int amount, float price) {

    }

    public void startLevel(Context context, String levelId) {

    }

    public void finishLevel(Context context, String levelId) {

    }

    public void failLevel(Context context, String levelId) {

    }

    public void reportError(Context context, String msg) {

    }
}
