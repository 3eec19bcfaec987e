/*
 * Calls have to arrive in lifecycle order. _conf and _provider are set together, and only after
 * the provider class loads and its attach hook returns. _isActive becomes true only after the
 * provider's create hook returns, and nothing here sets it back to false. While inactive, int
 * calls return -1 and string calls return null. ADProvider's own defaults return 0 and null, so a
 * -1 means no active provider. No locking guards these fields, so each forward runs on the
 * caller's thread and sees whatever state was set last.
 */
package com.obravan.plugins.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards app and activity lifecycle calls and the game's ad calls to
 * the one provider named in config section "AD". The provider is created in
 * onApplicationAttachBaseContext, which runs before onApplicationCreate; every forward does nothing
 * until onApplicationCreate has succeeded.
 */
public class ADManager {
    private static final String TAG = "Landlord";

    private static final ADManager _instance = new ADManager();

    /**
     * Checked first by every forward below. It is set only in onApplicationCreate.
     */
    private boolean _isActive = false;
    private ADProvider _provider = null;
    /**
     * Holds the "AD" config section. It is given to the provider again in onApplicationCreate.
     */
    private JSONObject _conf = null;

    public static ADManager getInstance() {
        return _instance;
    }

    public void onApplicationAttachBaseContext(GameApplication context, Context base) {
        try {
            JSONObject config = ConfigManager.getConfig(context);
            // Without an AD section, _provider stays null, so onApplicationCreate logs a warning
            // and returns, and every forward stays inert.
            if (!config.has("AD")) {
                Log.w(TAG, "No AD Provider Defined.");
                return;
            }

            JSONObject conf = config.getJSONObject("AD");
            // getString throws if CLASS is missing. The catch below then leaves the manager
            // without a provider.
            String className = conf.getString("CLASS");
            // The named class needs a public no-argument constructor and must extend ADProvider.
            // Otherwise newInstance or the cast throws, and the exception is caught below.
            ADProvider provider = (ADProvider)Class.forName(className).newInstance();
            provider.onApplicationAttachBaseContext(context, base, conf);

            Log.d(TAG, "AD Provider Created => " + className);

            // These are assigned only after the attach hook returns, so a provider that throws
            // there is discarded rather than kept half set up.
            _conf = conf;
            _provider = provider;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "AD Config Error => " + e.getMessage());
        }
    }

    public void onApplicationCreate(GameApplication context) {
        if (_provider == null) {
            Log.w(TAG, "AD Provider Not Available.");
            return;
        }
        try {
            _provider.onApplicationCreate(context, _conf);

            Log.d(TAG, "AD Provider Initialized => " + _provider.getClass().getName());

            // This is skipped if the provider's create hook throws. The manager then stays
            // inactive even though _provider is set, and every ad call returns -1 or null.
            _isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "AD Init Error => " + e.getMessage());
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

    /**
     * While inactive this returns false, the same value as ADProvider's default, so the caller
     * cannot tell an idle manager from a provider that declined.
     */
    public boolean onActivityBackPressed(GameActivity activity) {
        if (!_isActive) return false;
        return _provider.onActivityBackPressed(activity);
    }

    public int initAd(GameActivity activity, String adConfig) {
        if (!_isActive) return -1;
        return _provider.initAd(activity, adConfig);
    }

    public int showFloatingAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.showFloatingAd(activity, source);
    }

    public int hideFloatingAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.hideFloatingAd(activity, source);
    }

    /**
     * Returns null while inactive, just as getNativeAdSize and getUserProtocolStatus do, so
     * callers must handle null.
     */
    public String getBannerAdSize(GameActivity activity, int source) {
        if (!_isActive) return null;
        return _provider.getBannerAdSize(activity, source);
    }

    /**
     * All nine arguments are passed through unchanged; how offsets, sizes and bar values are read
     * is up to the provider.
     */
    public int showBannerAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        if (!_isActive) return -1;
        return _provider.showBannerAd(activity, source, provider, xOff, yOff, width, height, barId, barInterval);
    }

    public int closeBannerAd(GameActivity activity, int source, int provider) {
        if (!_isActive) return -1;
        return _provider.closeBannerAd(activity, source, provider);
    }

    public int isAdVisible(GameActivity activity, int source, int provider, int id) {
        if (!_isActive) return -1;
        return _provider.isAdVisible(activity, source, provider, id);
    }

    public String getNativeAdSize(GameActivity activity, int source) {
        if (!_isActive) return null;
        return _provider.getNativeAdSize(activity, source);
    }

    public int showNativeAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        if (!_isActive) return -1;
        return _provider.showNativeAd(activity, source, provider, xOff, yOff, width, height, barId, barInterval);
    }

    public int closeNativeAd(GameActivity activity, int source, int provider) {
        if (!_isActive) return -1;
        return _provider.closeNativeAd(activity, source, provider);
    }

    public int showInterstitialAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.showInterstitialAd(activity, source);
    }

    public int hideInterstitialAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.hideInterstitialAd(activity, source);
    }

    public int showRewardAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.showRewardAd(activity, source);
    }

    public int hideRewardAd(GameActivity activity, int source) {
        if (!_isActive) return -1;
        return _provider.hideRewardAd(activity, source);
    }

    /**
     * Returns -1 while inactive, which is different from the 0 an ADProvider subclass that does
     * not override this would return.
     */
    public int isAdAvailable(GameActivity activity, int source, int provider) {
        if (!_isActive) return -1;
        return _provider.isAdAvailable(activity, source, provider);
    }

    public int showUserProtocol(GameActivity activity, int provider) {
        if (!_isActive) return -1;
        return _provider.showUserProtocol(activity, provider);
    }

    public String getUserProtocolStatus(GameActivity activity, int provider) {
        if (!_isActive) return null;
        return _provider.getUserProtocolStatus(activity, provider);
    }
}
