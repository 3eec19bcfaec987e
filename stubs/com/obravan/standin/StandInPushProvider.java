/*
 * Stands in for the third-party push SDK and its service, which can't be had here. At start it
 * registers the device: the registration id is made from the app's package and the device's id
 * and kept in the shared preferences "standin_push"; setUserInfo binds the signed-in player
 * (channel, user id, name) to that registration, as the service would keep it for sending.
 */
package com.obravan.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.obravan.app.GameApplication;
import com.obravan.plugins.push.PushProvider;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StandInPushProvider extends PushProvider {

    public static final String PREFS = "standin_push";

    @Override
    public void onApplicationCreate(GameApplication context, JSONObject conf) {
        super.onApplicationCreate(context, conf);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            String device = context.getPackageName() + ":"
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String regId = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(device.getBytes("UTF-8"))));
            prefs.edit().putString("reg_id", regId).apply();
            System.out.println("[push] registered " + regId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserInfo(Context context, String cpid, String userId, String userName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("cpid", cpid).putString("user_id", userId).putString("user_name", userName).apply();
        System.out.println("[push] " + prefs.getString("reg_id", "") + " bound to " + cpid + "/" + userId + " (" + userName + ")");
    }
}
