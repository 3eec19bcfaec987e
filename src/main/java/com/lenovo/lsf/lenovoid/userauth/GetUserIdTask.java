package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Looks up the signed-in user's id, then lets the handler go on with the real-name check.
 */
class GetUserIdTask extends AsyncTask<Void, Void, String> {
    private final UserAuthManager owner;
    private final Context context;
    private final String rid;

    GetUserIdTask(UserAuthManager owner, Context context, String rid) {
        this.owner = owner;
        this.context = context;
        this.rid = rid;
    }

    @Override
    protected String doInBackground(Void... params) {
        return owner.getUserId(context, owner.popRealAuth_st, rid);
    }

    @Override
    protected void onPostExecute(String userId) {
        owner.popRealAuth_userId = userId;
        owner.newHandler.sendEmptyMessage(1);
    }
}
