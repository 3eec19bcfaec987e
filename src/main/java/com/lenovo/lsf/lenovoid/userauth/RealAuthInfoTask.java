package com.lenovo.lsf.lenovoid.userauth;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;

/**
 * Fetches the real-name settings for a user id and gives the raw reply to mrequestCallback.
 */
class RealAuthInfoTask extends AsyncTask<String, Void, String[]> {
    private final UserAuthManager owner;

    RealAuthInfoTask(UserAuthManager owner) {
        this.owner = owner;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return LenovoIdServerApi.requestRealAuthInfo(owner.mContext, params[0]);
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (owner.mrequestCallback != null) {
            owner.mrequestCallback.onFinished("1".equals(result[0]), result[1]);
        }
    }
}
