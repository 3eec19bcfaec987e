/*
 * Static entry points for sign-in, service tickets and real-name checks, almost all forwarding
 * directly to the UserAuthManager singleton. A few calls adapt callbacks. init wraps
 * ILenovoIDListener as an init-finished listener, getStDataByQuickLogin turns the auth outcome
 * into the pay module's st-data callback, and quit cleans sign-in state only after the pop-up
 * reports success. The blocking getStData and getStoken overloads all reach one
 * UserAuthManager.getStData call with no callback.
 */
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.lenovoid.api.IdentityInfo;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.api.IStDataListener;
import com.lenovo.pop.api.PopWindowApi;

/**
 * The SDK's public sign-in face, over UserAuthManager.
 */
public class LenovoIDApi {
    /**
     * Manifest meta-data names for the app id. getAppId tries the first one and uses the second
     * when the first is empty.
     */
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";

    private LenovoIDApi() {
    }

    public static void init(Context context, String appId, final ILenovoIDListener listener) {
        // With no listener, UserAuthManager receives null and nothing is reported when
        // initialization finishes.
        OnInitFinishListener initListener = null;
        if (listener != null) {
            initListener = new OnInitFinishListener() {
                @Override
                public void onInitFinish() {
                    // Message.obtain takes a blank message from the global pool; no result data is
                    // put in it.
                    listener.onResponse(Message.obtain());
                }
            };
        }
        UserAuthManager.getInstance().init(context, appId, initListener);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return UserAuthManager.getInstance().getStatus(context);
    }

    public static String getUserName(Context context) {
        return UserAuthManager.getInstance().getUserName(context);
    }

    /**
     * The stored id of the signed-in user, or "USS-0x0202" when nobody is.
     */
    public static String getAccountId(Context context) {
        return UserAuthManager.getInstance().getUserId(context, null, null);
    }

    /**
     * Asks the server who the ticket belongs to; blocking.
     */
    public static IdentityInfo getUserId(Context context, String st, String rid) {
        return LenovoIdServerApi.getUserInfoByToken(context, st, rid);
    }

    /**
     * Signs in for the app's realm: the stored user's ticket, else the sign-in screens.
     */
    public static void lenovoGuestLogin(Activity activity, String appId, IAuthResult result) {
        // The app id is passed in the realm position, with forceFetch true and no extra Bundle.
        UserAuthManager.getInstance().getStDataByQuickLogin(activity, appId, true, result, null);
    }

    public static void showLoginDlg(Activity activity, IAuthResult result) {
        // The realm comes from the manifest through getAppId, not from the caller.
        UserAuthManager.getInstance().showAccountPage(activity, getAppId(activity), result);
    }

    public static void getStDataByQuickLogin(final Activity activity, String rid,
            final IStDataListener listener, boolean forceFetch, Bundle b) {
        // Adapts the outcome: success gives code 0 with the user name and account id, failure
        // gives code 1 with the user name and a null id. The data string is not passed on.
        UserAuthManager.getInstance().getStDataByQuickLogin(activity, rid, forceFetch,
                new OnAuthenListener() {
                    @Override
                    public void onFinished(boolean ret, String data) {
                        if (listener != null) {
                            // Both values are read from stored state when the callback runs, so
                            // they reflect the sign-in that has just finished.
                            listener.onGetStDataCompletedForApp(ret ? 0 : 1, getUserName(activity),
                                    ret ? getAccountId(activity) : null);
                        }
                    }
                }, b);
    }

    public static void getStData(Context context, String rid, IAuthResult result) {
        // Asynchronous form with forceFetch false, and result receives the outcome.
        UserAuthManager.getInstance().getStData(context, rid, false, result, null);
    }

    /**
     * The st for the realm, the cached one while fresh; blocking, null on failure.
     */
    public static String getStData(Context context, String rid) {
        return getStData(context, rid, false);
    }

    public static String getStData(Context context, String rid, boolean forceFetch) {
        // The two-argument overload and getStoken both end here, each with a null callback and a
        // null Bundle.
        return UserAuthManager.getInstance().getStData(context, rid, forceFetch, null, null);
    }

    /**
     * Blocking st for the realm; the third flag is not used by this SDK.
     */
    public static String getStoken(Context context, boolean forceFetch, boolean showUi, String rid) {
        return getStData(context, rid, forceFetch);
    }

    public static void doCheckRealAuth(Context context, String st, String appId,
            OnAuthenListener result) {
        // Forwards unchanged to checkRealAuthBySDK; the answer arrives on result.
        UserAuthManager.getInstance().checkRealAuthBySDK(context, st, appId, result);
    }

    public static void doRegistRealAuth(Context context, String st, String appId,
            boolean isCanNotClose, OnAuthenListener result) {
        // isCanNotClose is boxed to Boolean for registRealAuth, which decides what it means.
        UserAuthManager.getInstance().registRealAuth(context, st, appId,
                Boolean.valueOf(isCanNotClose), result);
    }

    /**
     * Leaving the game: the quit pop-up; when the player quits there, the sign-in core lets go of
     * its receivers and state, then answers.
     */
    public static void quit(final Activity activity, final IAuthResult result) {
        // The trailing true is passed to PopWindowApi.quit unchanged.
        PopWindowApi.quit(activity, new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                // When ret is false nothing is cleaned, but the caller is still told.
                if (ret) {
                    // Cleaning runs before the caller's callback, so by the time the callback runs
                    // the state has been released.
                    UserAuthManager.getInstance().clean(activity);
                }
                if (result != null) {
                    result.onFinished(ret, data);
                }
            }
        }, true);
    }

    private static String getAppId(Context context) {
        // With lenovo.open.appid unset or empty and lenovoid:realm set, the realm value is
        // returned. If both are empty, the second lookup's result is returned as it is.
        String appId = Utility.getLenovoMetaData(GAME_APPID, context);
        if (TextUtils.isEmpty(appId)) {
            appId = Utility.getLenovoMetaData(OLD_REALMID, context);
        }
        return appId;
    }
}
