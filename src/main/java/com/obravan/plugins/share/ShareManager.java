/*
 * Loads an optional share backend once at application start and forwards activity lifecycle events
 * and share requests to it. onApplicationCreate reads the SHARE object from the ConfigManager
 * config and instantiates the class named by its CLASS key. It passes that object to the instance
 * and only then sets _isActive. Every other method returns early while the flag is false, so a
 * missing section or any setup failure leaves sharing disabled without throwing.
 * onApplicationCreate must therefore run before the activity callbacks for any of them to reach
 * the provider.
 */
package com.obravan.plugins.share;

import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

public class ShareManager {
    private static final String TAG = "Landlord";

    /**
     * Eager singleton, so the provider and flag are shared by every caller of getInstance.
     */
    private static final ShareManager _instance = new ShareManager();

    private boolean _isActive = false;
    private ShareProvider _provider = null;

    public static ShareManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication context) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            if (!config.has("SHARE")) {
                Log.w(TAG, "No Share Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("SHARE");
            String className = conf.getString("CLASS");
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // ShareProvider fails this cast with ClassCastException, which the catch below logs.
            _provider = (ShareProvider)Class.forName(className).newInstance();
            _provider.onApplicationCreate(context, conf);

            Log.d(TAG, "Share Provider Initialized => " + className);

            // Set last, so if the provider's own onApplicationCreate throws, the flag stays false
            // and no later call reaches that half-initialised provider.
            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Share Config Error => " + e.getMessage());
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

    public int launchShare(GameActivity activity, String title, String content, String link, String image) {
        // -1 marks "no active provider", distinct from the 0 the base provider returns.
        if (!_isActive) return -1;
        return _provider.launchShare(activity, title, content, link, image);
    }

    public boolean isEnabled() {
        Log.d(TAG, "Share Provider Enabled => " + _isActive);
        return _isActive;
    }
}
