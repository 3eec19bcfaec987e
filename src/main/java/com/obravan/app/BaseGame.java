/*
 * Connects the Cocos2d-x engine to a channel SDK. onCreate records the single live instance, a
 * main-looper Handler and the debuggable flag, then runs the subclass's host setup and a config
 * update check. Static entry points called from Lua move to the UI thread before calling the
 * abstract sdk methods; answers go back to Lua on the GL thread. Login and payment each keep one
 * pending Lua function handle in a static field, so a newer request takes over the answer. Nearly
 * every static method dereferences s_instance, so none of them may run before onCreate.
 */
package com.obravan.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obravan.config.ExConfigUpdater;
import com.obravan.net.Api;
import com.obravan.payment.UserInfo;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * The engine Activity with the Java/Lua glue. Lua calls the public statics with int, double,
 * boolean and String arguments; a Lua function comes in as an int handle and is called once with a
 * String and released. Login: the callback gets the server's validate answer (JSON), or "-1" when
 * validation failed and "-2" when the channel login failed. Pay: see GameActivity.onPaymentCallback;
 * a failure gives "-1".
 */
public abstract class BaseGame extends Cocos2dxActivity {

    /**
     * Set in onCreate from the installed app's FLAG_DEBUGGABLE bit, so a debug build reads true
     * despite the initial false.
     */
    public static boolean IS_DEBUG_MODE = false;

    /** uid of the player at the channel SDK, from the validate answer */
    public static String s_thirdUid = "";

    /**
     * The most recently created instance. A recreated Activity overwrites it, and nothing in this
     * class clears it.
     */
    protected static BaseGame s_instance = null;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, whatever thread
     * posts.
     */
    protected static Handler myHandler = null;

    /** Lua function of the current payment */
    protected static int LuaCallback = 0;
    /** Lua function of the current login */
    private static int s_loginCallback = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are set before initHosts and the update check run, so both can already reach
        // getInstance() and myHandler.
        s_instance = this;
        myHandler = new Handler(Looper.getMainLooper());
        IS_DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        initHosts();
        ExConfigUpdater.checkUpdate(this);
    }

    protected abstract void initHosts();

    public abstract void validate();

    public abstract void sdkLogin(String gid, String ukey, String cb, int displayMode);

    public abstract void sdkGameCenter();

    public abstract void sdkPay(String cp_order_id, double price, String gid, String gname, String item_name,
            String payamount, String item_code, int channel);

    public abstract void sdkFastPay(String cp_order_id, double price, String gid, String gname, String item_name,
            String payamount, String item_code, int channel);

    protected abstract String getCurrentChannelID();

    protected abstract int getCurrentPayConfirmMode();

    protected abstract int supportOnlinePayment();

    protected abstract int supportSmsPayment();

    protected abstract boolean isMoreGamesEnabled();

    protected String getCustomerServiceQQ() {
        return "";
    }

    protected String getCustomerServiceTel() {
        return "";
    }

    /** Orders the offline (single-player) game makes itself carry ids starting with "SINGLE". */
    protected boolean isSinglePayOrder(String orderId) {
        // Case-sensitive prefix test. For example, "SINGLE_01" gives true, while "single_01" and
        // null give false.
        return orderId != null && orderId.startsWith("SINGLE");
    }

    protected void exitProcess() {
        Cocos2dxHelper.terminateProcess();
    }

    public static BaseGame getInstance() {
        return s_instance;
    }

    public static String getCPID() {
        // getChannelID returns this same CPID, whereas getChannel asks the subclass's
        // getCurrentChannelID; the two can differ.
        return BaseUtils.getCPID(s_instance);
    }

    public static String getChannelID() {
        return getCPID();
    }

    /* Java -> Lua */

    protected void setLuaCallback(final int luaFunction, final String data) {
        // Lua is called through runOnGLThread because the Lua state lives on the engine's GL
        // thread. The handle is released right after the call, so it answers only once.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, data);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunction);
            }
        });
    }

    protected void setLuaCallbackError() {
        // Sends "-1" to whichever payment handle is stored when this runs.
        setLuaCallback(LuaCallback, "-1");
    }

    protected void setGlobalLuaCallback(String function, String data) {
        callLuaGlobalFunction(function, data);
    }

    public static void callLuaGlobalFunction(final String function, final String data) {
        // Global functions are looked up by name and hold no handle, so nothing needs releasing.
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, data);
            }
        });
    }

    private static void callLoginCallback(final String data) {
        // A handle of 0 means login() has not run since start-up; the result is only logged.
        if (s_loginCallback <= 0) {
            Log.w("Landlord", "Login Result without Lua Callback => " + data);
            return;
        }
        // The function is kept until the next login: a sign-in the SDK makes later (a switched
        // account) answers it too.
        final int luaFunction = s_loginCallback;
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, data);
            }
        });
    }

    public static void luaCallbackLoginError(int code) {
        Log.d("Landlord", "Login Error => " + code);
        // The sign flips, so code 1 reaches Lua as "-1" and code 2 as "-2".
        callLoginCallback(String.valueOf(-code));
    }

    public static void showToast(final String msg, final int duration) {
        // A Toast must be made on the UI thread, and Lua calls this from the GL thread.
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(s_instance, msg, duration).show();
            }
        });
    }

    public static void openBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the browser start without depending on the caller's task. A null or
            // unparsable URL, or no app to open it, is caught and only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            s_instance.startActivity(intent);
        } catch (Exception e) {
            Log.e("Landlord", "Open Browser Error => " + url, e);
        }
    }

    public static void startValidate() {
        // Calls validate on the caller's thread, unlike login and pay, which post to the UI
        // thread.
        s_instance.validate();
    }

    /** Takes the game server's validate answer to the login Lua callback. */
    public static class MyApiRequestListener implements Api.RequestListener {

        public MyApiRequestListener() {
        }

        @Override
        public void onResponse(JSONObject answer) {
            try {
                // Optional in the answer; becomes "" when absent.
                s_thirdUid = answer.optString("third_uid", "");
                // member_id is required: getInt throws when it is missing or not convertible, and
                // that becomes login error "-1". The other fields default to 0 when absent.
                UserInfo user = new UserInfo(answer.getInt("member_id"), answer.optInt("exp"),
                        (float) answer.optDouble("pay", 0), answer.optInt("reg_days"),
                        answer.optInt("login_days"), answer.optInt("rounds"));
                Utils.saveUserInfo(s_instance, user);
            } catch (Exception e) {
                Log.e("Landlord", "Validate Answer Error => " + e.getMessage());
                luaCallbackLoginError(1);
                return;
            }
            Log.d("Landlord", "Validate Success => " + answer.optInt("member_id") + " : " + s_thirdUid);
            // Lua receives the whole answer as JSON text, and only after the user info has been
            // saved.
            callLoginCallback(answer.toString());
        }

        @Override
        public void onError(int code, String msg) {
            Log.e("Landlord", "Validate Failed => " + code + " : " + msg);
            // Every server or network error reaches Lua as "-1"; the server's own code and message
            // go only to the log.
            luaCallbackLoginError(1);
        }
    }

    /* Lua entries */

    public static void login(final String gid, final String ukey, final String cb, final int displayMode,
            int luaCallback) {
        // Releases the handle the previous login kept alive, then stores the new one, so only the
        // latest login is answered.
        if (s_loginCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_loginCallback);
        }
        s_loginCallback = luaCallback;
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lua calls arrive on the GL thread; the SDK call is posted to the UI thread.
                s_instance.sdkLogin(gid, ukey, cb, displayMode);
            }
        });
    }

    public static void pay(final String orderId, final double price, final String gid, final String gname,
            final String itemName, final String payAmount, final String itemCode, final int channel, int luaCallback) {
        // Only the latest payment's handle is kept; a pay started while another waits takes over
        // its answer.
        LuaCallback = luaCallback;
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.sdkPay(orderId, price, gid, gname, itemName, payAmount, itemCode, channel);
            }
        });
    }

    public static void fastPay(final String orderId, final double price, final String gid, final String gname,
            final String itemName, final String payAmount, final String itemCode, final int channel, int luaCallback) {
        // Shares LuaCallback with pay, so pay and fastPay cannot wait at the same time.
        LuaCallback = luaCallback;
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.sdkFastPay(orderId, price, gid, gname, itemName, payAmount, itemCode, channel);
            }
        });
    }

    public static void gameCenter() {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_instance.sdkGameCenter();
            }
        });
    }

    public static String getServiceQQ() {
        // These getters run on the Lua caller's thread and call the subclass directly, without
        // switching threads.
        return s_instance.getCustomerServiceQQ();
    }

    public static String getServiceTel() {
        return s_instance.getCustomerServiceTel();
    }

    public static String getChannel() {
        return s_instance.getCurrentChannelID();
    }

    public static int getPayConfirmMode() {
        return s_instance.getCurrentPayConfirmMode();
    }

    public static int isOnlinePaymentSupported() {
        return s_instance.supportOnlinePayment();
    }

    public static int isSmsPaymentSupported() {
        return s_instance.supportSmsPayment();
    }

    public static int hasMoreGames() {
        // The boolean becomes 1 or 0, because Lua receives it as an int.
        return s_instance.isMoreGamesEnabled() ? 1 : 0;
    }
}
