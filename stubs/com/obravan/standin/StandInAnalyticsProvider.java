/*
 * Stands in for the third-party analytics SDK, which can't be had here. Each event the game
 * reports (its own events with their parameters, rewards, item use and purchases, levels, the
 * signed-in player, errors) is recorded as one line, "<time> <event> <fields>", in the app's file
 * standin_analytics.log, where the SDK would queue it for upload, and printed.
 */
package com.obravan.standin;

import android.content.Context;

import com.obravan.app.GameApplication;
import com.obravan.plugins.analytics.AnalyticsProvider;

import org.json.JSONObject;

import java.io.FileOutputStream;

public class StandInAnalyticsProvider extends AnalyticsProvider {

    public static final String FILE = "standin_analytics.log";

    private Context context;

    @Override
    public void onApplicationCreate(GameApplication context, JSONObject conf) {
        super.onApplicationCreate(context, conf);
        this.context = context;
    }

    @Override
    public void onAccountSignIn(String userId, String userName) {
        record("sign_in", userId, userName);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        record("event", eventId);
    }

    @Override
    public void onEvent(Context context, String eventId, String params) {
        record("event", eventId, params);
    }

    @Override
    public void bonus(Context context, String eventId, int amount, float coins, int itemType) {
        record("bonus", eventId, String.valueOf(amount), String.valueOf(coins), String.valueOf(itemType));
    }

    @Override
    public void use(Context context, String itemId, int amount, float price) {
        record("use", itemId, String.valueOf(amount), String.valueOf(price));
    }

    @Override
    public void buy(Context context, String itemId, int amount, float price) {
        record("buy", itemId, String.valueOf(amount), String.valueOf(price));
    }

    @Override
    public void startLevel(Context context, String levelId) {
        record("level_start", levelId);
    }

    @Override
    public void finishLevel(Context context, String levelId) {
        record("level_finish", levelId);
    }

    @Override
    public void failLevel(Context context, String levelId) {
        record("level_fail", levelId);
    }

    @Override
    public void reportError(Context context, String msg) {
        record("error", msg);
    }

    private synchronized void record(String event, String... fields) {
        StringBuilder line = new StringBuilder().append(System.currentTimeMillis()).append(' ').append(event);
        for (String field : fields) {
            line.append(' ').append(JSONObject.quote(field));
        }
        System.out.println("[analytics] " + line);
        try {
            FileOutputStream out = context.openFileOutput(FILE, Context.MODE_APPEND);
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
