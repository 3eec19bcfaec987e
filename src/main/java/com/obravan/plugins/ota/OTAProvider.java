/*
 * Base class of every update backend. OTAManager calls onApplicationCreate with the OTA config
 * section, which is kept for getConfig, and then forwards lifecycle calls and checkForUpdate.
 */
package com.obravan.plugins.ota;

import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * Base provider whose hooks all do nothing, so a subclass overrides only the ones it needs.
 */
public class OTAProvider {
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

    public void onActivityStop(GameActivity activity) {

    }

    public void onActivityDestroy(GameActivity activity) {

    }

    /**
     * Returns 0 when a subclass runs no check, and ignores the tag.
     */
    public int checkForUpdate(GameActivity activity, String tag) {
        return 0;
    }
}
