/*
 * Starts the local servers and points the app's config, sign-in, payment and manifest URL
 * meta-data at their host, all before GameApplication's attachBaseContext runs. Plugins that read
 * these values later get the local host. pointAt walks the config JSON and rewrites the configured
 * host inside every string value. onCreate first cleans sign-in state left by an earlier test's
 * application.
 */
package com.obravan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lenovo.lsf.lenovoid.SignInWiring;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.pay.PayWiring;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StandInServers;

/**
 * The game's application with the stand-in servers started first and obravan.json's server
 * addresses pointed at them, before any plugin reads the config.
 */
public class TestGameApplication extends GameApplication {

    private static final String CONFIGURED_HOST = "127.0.0.1:18600";

    @Override
    public void attachBaseContext(Context base) {
        try {
            // Returns the host:port that every URL below is built from.
            String host = StandInServers.start();
            // Rewritten before super.attachBaseContext, so GameApplication's own start already
            // sees the new addresses.
            pointAt(ConfigManager.getConfig(base), host);
            SignInWiring.pointAt(base, host);
            PayWiring.pointAt(host);
            // Robolectric's mutable package info lets the manifest meta-data URLs change at run
            // time.
            shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                    .applicationInfo.metaData.putString("lenovo.pop.url", "http://" + host + "/ad/");
            shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                    .applicationInfo.metaData.putString("lenovo.vb.url", "http://" + host + "/coin/");
        } catch (Exception e) {
            // Any failure here stops the application from being built, so the test fails at start.
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    /** As in a new process, the sign-in core holds nothing from an earlier test's application. */
    @Override
    public void onCreate() {
        try {
            UserAuthManager.getInstance().clean(this);
        } catch (IllegalArgumentException e) {
            // its receiver was registered with that earlier application
        }
        super.onCreate();
    }

    private static void pointAt(Object node, String host) throws Exception {
        // Recurses through objects and arrays; numbers, booleans and nulls are left as they are.
        if (node instanceof JSONObject) {
            JSONObject json = (JSONObject) node;
            JSONArray names = json.names();
            // names() is null for an empty object, hence the check.
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                Object value = json.get(name);
                if (value instanceof String) {
                    // Plain substring replacement, so the host is replaced wherever it appears in
                    // the value.
                    json.put(name, ((String) value).replace(CONFIGURED_HOST, host));
                } else {
                    pointAt(value, host);
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                pointAt(((JSONArray) node).get(i), host);
            }
        }
    }
}
