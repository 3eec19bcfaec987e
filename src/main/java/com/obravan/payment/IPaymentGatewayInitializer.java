/*
 * Lets a payment gateway join app and activity startup: it receives its JSON config and is called
 * at the application's attachBaseContext and onCreate and at the activity's onCreate.
 */
package com.obravan.payment;

import android.content.Context;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

public interface IPaymentGatewayInitializer {

	void setConfig(JSONObject config);

	void onApplicationAttachBaseContext(GameApplication application, Context base);

	void onApplicationCreate(GameApplication application);

	void onActivityCreate(GameActivity activity, Bundle savedInstanceState);
}
