/*
 * The two string parameters go to the server as given, in order. The owner's mcheckCallback is
 * read only when the answer arrives, so whatever listener is set then gets the result.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;

/**
 * Asks whether the ticket's user has verified a real name; mcheckCallback gets
 * (resultCode is "0", "resultCode-isVerified").
 */
class CheckRealAuthTask extends AsyncTask<String, Void, String[]> {
    private final UserAuthManager owner;

    CheckRealAuthTask(UserAuthManager owner) {
        this.owner = owner;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Runs off the main thread using the owner's context.
        return LenovoIdServerApi.checkRealAuthBySDK(owner.mContext, params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (owner.mcheckCallback != null) {
            // Success is a first element of "0"; the data joins both elements with "-", so an
            // answer of "0" and "1" gives onFinished(true, "0-1").
            owner.mcheckCallback.onFinished("0".equals(result[0]), result[0] + "-" + result[1]);
        }
    }
}
