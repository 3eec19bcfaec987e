/*
 * Base share backend whose lifecycle hooks do nothing; it keeps the SHARE config object given at
 * application start so subclasses can read it through getConfig.
 */
package com.obravan.plugins.share;

import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

public class ShareProvider {
    public static final String TAG = "GAME_SHARE";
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
     * Subclasses override this; an active provider that doesn't returns 0, while ShareManager
     * returns -1 when no provider is active.
     */
    public int launchShare(GameActivity activity, String title, String content, String link, String image) {
        return 0;
    }
}
