/*
 * Stands in for the Payeco (Yilian) bank-card pay plugin, which can't be had here. It takes the
 * order (extra upPay.Req) and, paying nothing, answers at once that the user cancelled: as the
 * broadcast named by the extra Broadcast (extra upPay.Rsp, respCode W101) when there is one, and as
 * the activity result (extra pay_result "cancel").
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayecoPluginLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("upPay.Req");
        String broadcast = getIntent().getStringExtra("Broadcast");
        if (broadcast != null) {
            try {
                JSONObject rsp = new JSONObject().put("respCode", "W101").put("respDesc", "用户取消支付")
                        .put("request", order == null ? "" : order);
                sendBroadcast(new Intent(broadcast).setPackage(getPackageName()).putExtra("upPay.Rsp", rsp.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
