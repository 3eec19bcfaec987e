package com.obravan.plugins.feedback;

import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * Base provider whose hooks all do nothing, so a subclass overrides only the ones it needs. A
 * subclass reports new unread counts to the game with GameActivity.updateFeedbackUnreadCount.
 */
public class FeedbackProvider {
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

    public int launchFeedback(GameActivity activity, String gid, String gname, String vip, String extra) {
        return 0;
    }

    public int getUnreadMessageCount(GameActivity activity) {
        return 0;
    }
}
