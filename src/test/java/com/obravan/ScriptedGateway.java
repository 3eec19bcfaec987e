/*
 * Implements IPaymentGateway for tests. init reads the gateway id and a result code from the JSON
 * config and keeps the callback. startPay records "pay <id>" in the shared CALLS list and hands
 * the result code, the id and the order straight back to that callback. exit and exitWithUI also
 * record their calls, and exitWithUI answers true. init must run before startPay, or callback is
 * null.
 */
package com.obravan;

import android.content.Intent;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.payment.IPaymentCallback;
import com.obravan.payment.IPaymentGateway;
import com.obravan.payment.OrderInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A payment gateway for tests: it ends each order with the result its CONFIG names and keeps the calls it got. */
public class ScriptedGateway implements IPaymentGateway {

    /**
     * Shared by every instance and never cleared here, so it keeps calls from all gateways in
     * order.
     */
    static final List<String> CALLS = new ArrayList<String>();

    private int id;
    private int type;
    private int result;
    private IPaymentCallback callback;

    @Override
    public boolean isPaymentGatewayAvailable(JSONObject config) {
        return true;
    }

    @Override
    public void init(GameApplication application, GameActivity activity, int type, JSONObject config, IPaymentCallback callback) {
        this.id = config.optInt("id");
        this.type = type;
        // optInt gives 0 for a missing key, so a config without result ends each order with code
        // 0.
        this.result = config.optInt("result");
        this.callback = callback;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public void startPay(OrderInfo orderInfo) {
        CALLS.add("pay " + id);
        // The callback runs on the caller's thread before startPay returns.
        callback.onFinished(result, id, orderInfo);
    }

    @Override
    public int getPayConfirmMode() {
        return 0;
    }

    @Override
    public int checkPayCode(String payCode) {
        return 0;
    }

    @Override
    public void exit() {
        CALLS.add("exit " + id);
    }

    @Override
    public void exitWithUI(IExitCallback exitCallback) {
        CALLS.add("exitWithUI " + id);
        // Passes true to the exit callback every time.
        exitCallback.onExit(true);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
