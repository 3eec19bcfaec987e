package com.obravan.updater;

public interface UpdateListener {
    /** status as UpdateInfo.getStatus gives it. */
    void onGetUpdateInfo(int status);
}
