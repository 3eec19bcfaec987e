/*
 * Loads the app's payment channels when the activity resumes and builds the cashier list from
 * them. The channel version is read from preferences on the UI thread, and the request goes to
 * ServiceManager.getPayChannel on a worker thread. onPostExecute then dismisses the progress
 * dialog, and parseResult turns the JSON reply into Channel objects for showUI. Every error path
 * ends in the same long toast and shows no list: a nonzero resCode, an empty payTypes array or
 * malformed JSON.
 */
package com.lenovo.lsf.pay.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.parameter.Channel;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TeQuanTypeChooseActivity$PayTypeTask extends AsyncTask<Void, Void, String> {
    final TeQuanTypeChooseActivity activity;
    private String version;

    TeQuanTypeChooseActivity$PayTypeTask(TeQuanTypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.mProgressDialog = activity.showProgress(activity, null,
                activity.getResources().getString(ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_loading_cashier")), false, true);
        // Key direct_pay_version defaults to 1.0; it is read before doInBackground starts, so the
        // worker only uses this stored copy.
        version = activity.mHelper.getString("direct_pay_version", "1.0");
    }

    @Override
    protected String doInBackground(Void... params) {
        String st = activity.mSt;
        ServiceManager controller = ServiceManager.getInstance();
        String result = controller.getPayChannel(activity,
                st, activity.mAppID, version);

        LogUtil.d("TeQuanTypeChooseActivity", "getPayChannel result = " + result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared before anything else so the next onResume can start a fresh load even if parsing
        // below fails.
        activity.paytypetask = null;
        if(activity.isFinishing()) return;
        activity.dismissDlg();

        parseResult(result);
    }

    private void parseResult(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.getInt("resCode");
            if(code != 0) {
                ToastUtils.makeText(activity, ResourceProxy.string(activity.mContext,
                        "com_lenovo_lsf_pay_loading_cashier_error"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            JSONObject data = resultObj.getJSONObject("data");
            if(data == null) {
                ToastUtils.makeText(activity, ResourceProxy.string(activity.mContext,
                        "com_lenovo_lsf_pay_loading_cashier_error"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // getJSONArray throws when payTypes is missing, which lands in the catch block below
            // with the same toast.
            JSONArray chargeList = data.getJSONArray("payTypes");
            if(chargeList == null || chargeList.length() == 0) {
                ToastUtils.makeText(activity, ResourceProxy.string(activity.mContext,
                        "com_lenovo_lsf_pay_loading_cashier_error"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            List<Channel> channelList = new ArrayList<Channel>();
            for(int i = 0; i < chargeList.length(); i++) {
                JSONObject chanelJson = chargeList.getJSONObject(i);
                // Missing fields become type 0 and an empty description; only name and type are
                // copied, so the other Channel fields keep whatever a new Channel starts with.
                int type = chanelJson.optInt("type");
                String name = chanelJson.optString("description");
                Channel channel = new Channel();
                channel.setName(name);
                channel.setType(type);
                channelList.add(channel);
            }

            activity.showUI(channelList);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, ResourceProxy.string(activity.mContext,
                    "com_lenovo_lsf_pay_loading_cashier_error"),
                    Toast.LENGTH_LONG).show();
        }
    }

}
