/*
 * Runs StFetcher.loginUser on a background thread with saveAccount true and isFastLogin false, so
 * a successful login is stored for later tickets. The listener is then called on the main thread
 * in onPostExecute.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.LoginResult;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Password login in the background; the listener gets the user name or the error code.
 */
class TgtTask extends AsyncTask<Void, Void, LoginResult> {
    private final Context context;
    private final String userName;
    private final String password;
    private final OnAuthenListener callback;

    TgtTask(Context context, String username, String email, String password, String globalAccount,
            OnAuthenListener callback) {
        this.context = context;
        // A null or empty username falls back to the email, so either one can name the account.
        this.userName = TextUtils.isEmpty(username) ? email : username;
        this.password = password;
        this.callback = callback;
        // globalAccount is only logged here and does not change the login request.
        LogUtil.d("TgtTask", "globalAccount=" + globalAccount);
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        return StFetcher.loginUser(context, userName, password, true, false, null);
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        if (callback != null) {
            // On success the listener gets the user name the server knows the account by. On
            // failure it gets the error code carried as the result data.
            callback.onFinished(!result.hasError,
                    result.hasError ? result.getResultData() : result.getUserName());
        }
    }
}
