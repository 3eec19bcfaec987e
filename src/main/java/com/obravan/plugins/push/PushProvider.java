/*
 * Keeps the configuration given at application creation for getConfig; the activity-creation and
 * user-info hooks have empty bodies.
 */
package com.obravan.plugins.push;

import android.content.Context;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

public class PushProvider {
    /**
     * Stays null until onApplicationCreate stores conf, so getConfig returns null before then.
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

    public void setUserInfo(Context context, String cpid, String userId, String userName) {

    }
}
