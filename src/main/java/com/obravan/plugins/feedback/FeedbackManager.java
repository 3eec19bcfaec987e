/*
 * Loads the feedback backend at app start, then passes each activity lifecycle call and feedback
 * request on to it. onApplicationCreate must run first. It reads the app config, builds the
 * provider by reflection from the section's CLASS name, and only then sets the active flag that
 * every other method checks.
 */
package com.obravan.plugins.feedback;

import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards lifecycle calls and feedback requests to the one provider
 * named in config section "FEEDBACK". Every forward does nothing until setup has succeeded.
 */
public class FeedbackManager {
    private static final String TAG = "Landlord";

    private static final FeedbackManager _instance = new FeedbackManager();

    /**
     * Set only after the provider is built and its own setup returns without throwing. A failure
     * at any step leaves it false, even if _provider is already assigned.
     */
    private boolean _isActive = false;
    private FeedbackProvider _provider = null;

    public static FeedbackManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication context) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            if (!config.has("FEEDBACK")) {
                Log.w(TAG, "No Feedback Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("FEEDBACK");
            String className = conf.getString("CLASS");
            // The named class needs a public no-argument constructor and must extend
            // FeedbackProvider. Otherwise newInstance or the cast throws, and the catch below
            // leaves the manager inactive.
            _provider = (FeedbackProvider)Class.forName(className).newInstance();
            _provider.onApplicationCreate(context, conf);

            Log.d(TAG, "Feedback Provider Initialized => " + className);

            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Feedback Config Error => " + e.getMessage());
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

    public int launchFeedback(GameActivity activity, String gid, String gname, String vip, String extra) {
        // -1 tells the caller that no provider is active, which sets it apart from the base
        // provider's default of 0.
        if (!_isActive) return -1;
        return _provider.launchFeedback(activity, gid, gname, vip, extra);
    }

    public int getUnreadMessageCount(GameActivity activity) {
        if (!_isActive) return -1;
        return _provider.getUnreadMessageCount(activity);
    }

    /**
     * Logs on every call, so a caller that polls this adds a log line each time.
     */
    public boolean isEnabled() {
        Log.d(TAG, "Feedback Provider Enabled => " + _isActive);
        return _isActive;
    }
}
