/*
 * Loads the update backend at app start, then passes activity lifecycle calls and update checks on
 * to it. The provider class comes from the CLASS key of the OTA config section and is built by
 * reflection. Until both that step and the provider's own setup succeed, every forward returns
 * early.
 */
package com.obravan.plugins.ota;

import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards lifecycle calls and update checks to the one provider named
 * in config section "OTA". Every forward does nothing until setup has succeeded.
 */
public class OTAManager {
    private static final String TAG = "Landlord";

    private static final OTAManager _instance = new OTAManager();

    /**
     * Read without locking by every forwarding method, and written only inside
     * onApplicationCreate.
     */
    private boolean _isActive = false;
    private OTAProvider _provider = null;

    public static OTAManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication context) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            if (!config.has("OTA")) {
                Log.w(TAG, "No OTA Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("OTA");
            String className = conf.getString("CLASS");
            // Needs a public no-argument constructor and a subclass of OTAProvider, such as
            // GameOTAProvider. Anything else throws into the catch and keeps the manager off.
            _provider = (OTAProvider)Class.forName(className).newInstance();
            _provider.onApplicationCreate(context, conf);

            Log.d(TAG, "OTA Provider Initialized => " + className);

            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "OTA Config Error => " + e.getMessage());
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

    public void onActivityStop(GameActivity activity) {
        if (!_isActive) return;
        _provider.onActivityStop(activity);
    }

    public void onActivityDestroy(GameActivity activity) {
        if (!_isActive) return;
        _provider.onActivityDestroy(activity);
    }

    public int checkForUpdate(GameActivity activity, String tag) {
        // -1 means no provider is active. GameOTAProvider returns 1 once its background check
        // starts and the base provider returns 0, so a caller can tell the three cases apart.
        if (!_isActive) return -1;
        return _provider.checkForUpdate(activity, tag);
    }
}
