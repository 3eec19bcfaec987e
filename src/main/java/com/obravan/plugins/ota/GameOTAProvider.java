package com.obravan.plugins.ota;

import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.updater.UpdateAgent;
import com.obravan.updater.UpdateListener;

/**
 * The game's own update: UpdateAgent checks UPDATE_URL (the client description carries the tag
 * that GameActivity.checkForUpdate has saved) and offers, downloads and installs the new package.
 * The check runs in the background; 1 means it has started.
 */
public class GameOTAProvider extends OTAProvider {
    private static final String TAG = "Landlord";

    @Override
    public int checkForUpdate(GameActivity activity, String tag) {
        UpdateAgent.getInstance().checkUpdate(activity, null, false, new UpdateListener() {
            @Override
            public void onGetUpdateInfo(int status) {
                Log.d(TAG, "Update Status => " + status);
            }
        });
        return 1;
    }
}
