package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Signs in with an st of the realm: the server gives a TGT for it, which is stored like a
 * password login's; the listener gets the user name.
 */
class AddAccountTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String rid;
    private final String token;
    private final OnAuthenListener callback;
    private boolean ok;

    AddAccountTask(Context context, String rid, String token, OnAuthenListener callback) {
        this.context = context;
        this.rid = rid;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = LenovoIdServerApi.addAccountByToken(context, rid, token);
        if (result == null) {
            return "USS-0x0200";
        }
        if (Utility.isFailed(result)) {
            return result;
        }
        String[] parts = result.split(":", 3);
        StFetcher.saveLogin(context, parts[1], parts[0], parts[2]);
        ok = true;
        return parts[1];
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onFinished(ok, result);
        }
    }
}
