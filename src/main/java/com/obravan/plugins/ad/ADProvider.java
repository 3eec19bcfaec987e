/*
 * ADManager loads this class by name, so a subclass needs a public no-argument constructor. The
 * subclass receives the "AD" config section in both application hooks and overrides only the calls
 * it supports. An int call that is not overridden returns 0 and a string call returns null, which
 * ADManager passes on unchanged.
 */
package com.obravan.plugins.ad;

import android.content.Context;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * Base provider whose hooks all do nothing, so a subclass overrides only the ones it needs.
 */
public class ADProvider {
    /**
     * Set by both application hooks. A subclass that overrides them without calling super leaves
     * getConfig returning null.
     */
    private JSONObject _config = null;

    public void onApplicationAttachBaseContext(GameApplication context, Context base, JSONObject conf) {
        _config = conf;
    }

    public void onApplicationCreate(GameApplication context, JSONObject conf) {
        _config = conf;
    }

    /**
     * Returns null until one of the application hooks has run, so a subclass should not read it in
     * its constructor.
     */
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
     * ADManager returns this value to its caller as it is.
     */
    public boolean onActivityBackPressed(GameActivity activity) {
        return false;
    }

    /**
     * Every int call defaults to 0. ADManager itself returns -1 only while inactive, so a 0 always
     * comes from the provider.
     */
    public int initAd(GameActivity activity, String adConfig) {
        return 0;
    }

    public int showFloatingAd(GameActivity activity, int source) {
        return 0;
    }

    public int hideFloatingAd(GameActivity activity, int source) {
        return 0;
    }

    /**
     * Returns null by default, like getNativeAdSize and getUserProtocolStatus, so callers must
     * handle null even when a provider is active.
     */
    public String getBannerAdSize(GameActivity activity, int source) {
        return null;
    }

    public int showBannerAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        return 0;
    }

    public int closeBannerAd(GameActivity activity, int source, int provider) {
        return 0;
    }

    public int isAdVisible(GameActivity activity, int source, int provider, int id) {
        return 0;
    }

    public String getNativeAdSize(GameActivity activity, int source) {
        return null;
    }

    public int showNativeAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        return 0;
    }

    public int closeNativeAd(GameActivity activity, int source, int provider) {
        return 0;
    }

    public int showInterstitialAd(GameActivity activity, int source) {
        return 0;
    }

    public int hideInterstitialAd(GameActivity activity, int source) {
        return 0;
    }

    public int showRewardAd(GameActivity activity, int source) {
        return 0;
    }

    public int hideRewardAd(GameActivity activity, int source) {
        return 0;
    }

    public int isAdAvailable(GameActivity activity, int source, int provider) {
        return 0;
    }

    public int showUserProtocol(GameActivity activity, int provider) {
        return 0;
    }

    public String getUserProtocolStatus(GameActivity activity, int provider) {
        return null;
    }
}
