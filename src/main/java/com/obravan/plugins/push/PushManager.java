/*
 * Loads the push backend at app start and passes activity creation and the signed-in player on to
 * it. Setup reads the PUSH config section, creates its CLASS by reflection and calls the
 * provider's onApplicationCreate. The active flag is set last, so a throw at any step turns both
 * forwards into no-ops.
 */
package com.obravan.plugins.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards lifecycle calls and the signed-in player to the one provider
 * named in config section "PUSH". Every forward does nothing until setup has succeeded.
 */
public class PushManager {
    private static final String TAG = "Landlord";

    private static final PushManager _instance = new PushManager();

    private boolean _isActive = false;
    private PushProvider _provider = null;

    public static PushManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication context) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            if (!config.has("PUSH")) {
                Log.w(TAG, "No Push Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("PUSH");
            String className = conf.getString("CLASS");
            // The class must have a public no-argument constructor and extend PushProvider.
            // Otherwise the catch below logs the error and push stays off.
            _provider = (PushProvider)Class.forName(className).newInstance();
            _provider.onApplicationCreate(context, conf);

            Log.d(TAG, "Push Provider Initialized => " + className);

            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Push Config Error => " + e.getMessage());
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
        if (!_isActive) return;
        _provider.onActivityCreate(activity, savedInstanceState);
    }

    /**
     * Calls made before setup, or after a failed setup, are dropped and not queued.
     */
    public void setUserInfo(Context context, String cpid, String userId, String userName) {
        if (!_isActive) return;
        _provider.setUserInfo(context, cpid, userId, userName);
    }
}
