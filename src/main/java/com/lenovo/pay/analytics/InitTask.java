package com.lenovo.pay.analytics;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

/**
 * Reads the account id off the main thread, then has ReportHandler send the Init event with it.
 */
class InitTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        return LenovoIDApi.getAccountId(AnalyticsHelper.appContext);
    }

    @Override
    protected void onPostExecute(String result) {
        AnalyticsHelper.lenovoId = result;
        AnalyticsHelper.handler.sendEmptyMessage(0);
    }
}
