/*
 * Singleton front end for account sign-in, real-name checks and login-failure counting. Most calls
 * branch on ConfigManager.isCanSSO() and hand off to SsoUserAuth or NormalSingleUserAuth, or start
 * an activity after putting a static callback on it. init() must run first: it sets up
 * ConfigManager and UserAuthManager2 and registers a receiver that routes status broadcasts to the
 * logout listener. clean() drops the singleton and unregisters that receiver. The popRealAuth_*
 * fields and mContext with its two callbacks are state kept for the background tasks, which get
 * this instance. Failure counting uses a static count and five timestamps, reloaded from and
 * written back to a per-realm preference file on each call.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnInitFinishListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

public class UserAuthManager {
    private static final String TAG = "UserAuthManager";
    private static final int MESSAGE_SHOW_REALAUTH = 0;
    private static final int MESSAGE_SHOW_GETUSERID = 1;
    private static final String PAY_RID = "cashier.example";
    /**
     * Built lazily by getInstance() and set back to null by clean(), so the next getInstance()
     * returns a fresh object whose init flag is false.
     */
    private static UserAuthManager instance = null;

    /**
     * mrequestCallback, mcheckCallback and mContext are overwritten by each requestRealAuthInfo or
     * checkRealAuthBySDK call, so only the latest caller's values are on this instance while its
     * task runs.
     */
    OnAuthenListener mrequestCallback;
    OnAuthenListener mcheckCallback;
    Context mContext;

    /**
     * Filled by AsyncGetUserid; ChechShowRealAuth reads the user id and context from here, and
     * another AsyncGetUserid call replaces all five values.
     */
    String popRealAuth_userId = "";
    String popRealAuth_st = "";
    String popRealAuth_realmid = "";
    Context popRealAuth_context = null;
    OnAuthenListener popRealAuth_callback = null;
    private OnInitFinishListener initFinishListener;
    private OnLogoutFinishListener logoutListener;
    Handler newHandler = new RealAuthHandler(this);
    /**
     * Set inside the synchronized init() and cleared in clean(); volatile so a read on another
     * thread sees the latest value.
     */
    private volatile boolean init = false;

    public static synchronized UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }

        return instance;
    }

    private UserAuthManager() {
    }

    private UserAuthManager.LogoutReceiver logoutReceiver = null;

    /**
     * Registered in init() for the status broadcast action; each broadcast it receives goes to
     * onLogout(), whatever the intent's extras.
     */
    class LogoutReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLogout();
        }
    }


    /**
     * The static instance is cleared first, so later getInstance() calls build a new object while
     * this one finishes its teardown. The receiver is unregistered from the application context,
     * the same one init() used, and the field is nulled so a second clean() skips unregistering.
     */
    public void clean(Context context) {
        synchronized (UserAuthManager.class) {
            instance = null;
        }

        synchronized (this) {
            init = false;
            if (logoutReceiver != null) {
                context.getApplicationContext().unregisterReceiver(logoutReceiver);
                logoutReceiver = null;
            }
        }
        ConfigManager.getInstance().clean();
    }

    /**
     * A repeat call returns at once because init is set before the setup steps. ConfigManager and
     * UserAuthManager2 are set up before the listener is called, so the listener can use them, and
     * it is called on the calling thread before init() returns.
     */
    public synchronized void init(Context context, String appid, OnInitFinishListener initFinishListener) {
        if (init) {
            return;
        }
        AnalyticsDataHelper.initAnalyticsTracker(context);
        AnalyticsDataHelper.trackEvent("lenovoid_login", "init");
        LogUtil.d("UserAuthManager", "lenovoid init");
        AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_init");
        init = true;
        this.initFinishListener = initFinishListener;
        ConfigManager.getInstance().init(context);

        UserAuthManager2.getInstance().init(context, appid);

        logoutReceiver = new UserAuthManager.LogoutReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.LENOVOUSER_STATUS");
        context.getApplicationContext().registerReceiver(logoutReceiver, filter);

        if (this.initFinishListener != null) {
            this.initFinishListener.onInitFinish();
        }
        gameCenterDataCollectActivate(context);
    }

    public boolean isApkLogged() {
        return ConfigManager.getInstance().isApkLogged();
    }

    /**
     * Only the status code 2 counts as ONLINE; any other value from either path maps to OFFLINE.
     */
    public LOGIN_STATUS getStatus(Context context) {
        LogUtil.d("UserAuthManager", "getStatus");

        if (ConfigManager.getInstance().isCanSSO()) {
            return SsoUserAuth.getStatus(context) == 2
                    ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
        } else {
            if (NormalSingleUserAuth.getStatus(context) == 2) {
                return LOGIN_STATUS.ONLINE;
            } else {
                return LOGIN_STATUS.OFFLINE;
            }
        }
    }

    public String getUserName(Context context) {
        LogUtil.d("UserAuthManager", "getUserName");
        if (ConfigManager.getInstance().isCanSSO()) {
            return SsoUserAuth.getUserName(context);
        } else {
            return NormalSingleUserAuth.getUserName(context);
        }
    }

    /**
     * st and rid are used only on the SSO path; the normal path reads the stored id from the
     * context alone.
     */
    public String getUserId(Context context, String st, String rid) {
        if (ConfigManager.getInstance().isCanSSO()) {
            return SsoUserAuth.getUserId(context, st, rid);
        } else {
            return NormalSingleUserAuth.getUserId(context);
        }
    }
    /**
     * On the SSO path the result comes from SsoUserAuth, which gets the callback and bundle.
     * Otherwise a null callback makes the call synchronous and returns the token, and a non-null
     * callback returns null and delivers the result through the callback. A null bundle is swapped
     * for an empty one, which only the SSO path uses.
     */
    public String getStData(Context context, String realmID,
                            boolean forceFetch, OnAuthenListener callback, Bundle b) {
        LogUtil.i("fastonekey", "--UserAuthManager---getStData----realmid--" + realmID);
        if (NetworkUtil.hasNetwork(context)) {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
        }
        if (b == null) {
            b = new Bundle();
        }
        if (ConfigManager.getInstance().isCanSSO()) {
            return SsoUserAuth.getStData(context, realmID, forceFetch, callback, b);
        } else {
            if (callback == null) {
                return NormalSingleUserAuth.getStData(context, realmID, forceFetch);
            } else {
                NormalSingleUserAuth.getStData(context, realmID, callback, forceFetch);
                LogUtil.d("UserAuthManager", "getStData 5 param");
                return null;
            }

        }
    }

    public String getTgtData(Context context) {
        LogUtil.d("UserAuthManager", "getTgtData");
        return NormalSingleUserAuth.getTgtData(context);
    }

    /**
     * The callback is stored statically on StartLoginingGameActivity before the launch, so that
     * activity can report back, and the user name comes from the SSO store.
     */
    private void getStDataFromApk(Context context, String realmID,
                                  boolean forceFetch, OnAuthenListener callback, Bundle b) {
        LogUtil.d("UserAuthManager", "getStDataFromApk");
        StartLoginingGameActivity.setCallback(callback);
        Intent i = new Intent(context,
                StartLoginingGameActivity.class);
        i.putExtra("rid", realmID);
        i.putExtra("username", SsoUserAuth.getUserName(context));
        i.putExtra("forcefetch", forceFetch);
        Bundle bb = new Bundle();
        bb.putInt("startgametype", 5);
        i.putExtras(bb);
        context.startActivity(i);
    }

    /**
     * context is cast to Activity, so any other Context throws ClassCastException. authenListener
     * is registered with UserAuthManager2 and also called by the wrapper below after a sign-in
     * succeeds or fails.
     */
    public void getStDataByQuickLogin(Context context, final String realmID,
                                      boolean forceFetch, final OnAuthenListener authenListener, Bundle b) {
        LogUtil.d("UserAuthManager", "getStDataByQuickLogin");
        final Activity activity = (Activity) context;
        UserAuthManager2.getInstance().setAuthenListener(context, authenListener);
        // A sign-in that succeeds brings up the welcome screen (whose switch-account button signs
        // in again through this listener) and the floating toolbar, then tells the caller.
        OnAuthenListener callback = new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data) {
                if (ret) {
                    KeyLoginActivity.setCallback(this);
                    Intent i = new Intent(activity, KeyLoginActivity.class);
                    i.putExtra("uname", getUserName(activity));
                    i.putExtra("rid", realmID);
                    activity.startActivity(i);
                    UserAuthManager2.getInstance().showToolBar(activity);
                }
                if (authenListener != null) {
                    authenListener.onFinished(ret, data);
                }
            }
        };
        // Only the analytics event differs with network state; both paths run either way.
        if (NetworkUtil.hasNetwork(activity)) {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
        }
        if (b == null) {
            b = new Bundle();
        }
        // Both branches start asynchronous work, so this method returns before any result, which
        // arrives through the wrapper callback.
        if (ConfigManager.getInstance().isCanSSO()) {
            LogUtil.i("fastonekey", "--UserAuthManager  getStDataFromApk----");
            LogUtil.d("LenovoLogin", "--setup4--getStDataFromApk--");
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_from_apk");
            getStDataFromApk(context, realmID, forceFetch, callback, b);

        } else {
            LogUtil.i("fastonekey", "--UserAuthManager  getStDataEx----");
            LogUtil.d("LenovoLogin", "--setup4--NormalSingleUserAuth.getStDataEx--");
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_from_sdk");
            NormalSingleUserAuth.getStDataEx(context, realmID, callback, forceFetch, null);
        }
        LogUtil.i("UserAuthManager", "quick end");
    }

    /**
     * Does nothing while popRealAuth_userId is null, as AsyncGetUserid leaves it, or when it
     * starts with "USS". It calls through getInstance(), so after clean() the request goes to a
     * new instance, not this one.
     */
    final void ChechShowRealAuth() {
        RealAuthCheckListener popRealAuth = new RealAuthCheckListener(this);
        LogUtil.d("UserAuthManager", "ChechShowRealAuth requestRealAuthInfo popRealAuth_userId=" + popRealAuth_userId);
        if (popRealAuth_userId == null || popRealAuth_userId.startsWith("USS")) {
            return;
        }
        getInstance().requestRealAuthInfo(popRealAuth_context,
                popRealAuth_userId, popRealAuth);
    }
    //异步去获取用户cuid
    public void AsyncGetUserid(Context context, String st, String realmID, OnAuthenListener callback) {
        popRealAuth_context = context;
        popRealAuth_realmid = realmID;
        popRealAuth_callback = callback;
        popRealAuth_st = st;
        popRealAuth_userId = null;
        new GetUserIdTask(this, context, realmID).execute();
    }

    /**
     * The context is not used; this returns the last message held by ErrorManager.
     */
    public String getLastErrorString(Context context) {
        return ErrorManager.getInstance().getErrorMessage();
    }

    /**
     * Same as getLastErrorString but returns the stored error code.
     */
    public String getLastError(Context context) {
        return ErrorManager.getInstance().getErrorCode();
    }

    /**
     * context must be an Activity, because of the cast. If the label lookup throws,
     * CallPackageName stays null and the page still opens. The user name always comes from
     * NormalSingleUserAuth, even in SSO mode.
     */
    public void showAccountPage(final Context context, final String realmID, final OnAuthenListener callback) {
        LogUtil.d("UserAuthManager", "showAccountPage");
        final Activity activity = (Activity) context;
        AccountPageListener vv = new AccountPageListener(this, callback, activity, realmID);
        String CallPackageName = null;
        try {
            PackageManager packageManager = null;
            packageManager = context.getPackageManager();
            CallPackageName = packageManager.getPackageInfo(
                    context.getPackageName(), 64).applicationInfo
                    .loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The wrapper is set on PsLoginCommonActivity only when a callback is given; a null
            // callback leaves its static callback as it was.
            if (callback != null) {
                PsLoginCommonActivity.setCallback(vv);
            }
            Intent i = new Intent(context, com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity.class);
            i.putExtra("rid", realmID);
            String username = NormalSingleUserAuth
                    .getUserName(activity);
            i.putExtra("username", username);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("CallPackageName", CallPackageName);
            LogUtil.d("LenovoLogin",
                    "--setup--PsLoginCommonActivity.class--username:"
                            + username);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setLogoutFinishListener(
            OnLogoutFinishListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Called by LogoutReceiver; with no listener set, the broadcast is ignored.
     */
    public void onLogout() {
        if (this.logoutListener != null) {
            logoutListener.onLogoutFinish();
        }
    }

    void showConfirm(Context context) {

    }

    void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Static, so all instances and realms share it, but each addLoginFailTime reloads it from the
     * given rid's file. It therefore holds the count of the realm touched last.
     */
    private static int failTime = 0;

    /**
     * Times of up to five recent failures in milliseconds, oldest in startTimeOne; 0 marks an
     * empty slot.
     */
    private long startTimeOne = 0;
    private long startTimeTwo = 0;
    private long startTimeThree = 0;
    private long startTimeFour = 0;
    private long startTimeFive = 0;

    /**
     * Works as a 10-minute window. The new failure's time is compared with the previous one first,
     * then with older ones, and the count becomes the number of recorded failures within 10
     * minutes of the new one. Example: failures at minutes 0, 3 and 12. At 3, the count is 2 and
     * the gap is 3 minutes, so it stays 2. At 12, the gap to 3 is 9 minutes, but the gap to 0 is
     * 12, so the count becomes 2 and return2second leaves slots at 3 and 12. Every branch saves
     * before returning.
     */
    public void addLoginFailTime(Context mContext,String rid) {
        LogUtil.i("yyy", "failTime=" + failTime);
        // State is loaded before incrementing, so the count continues from the saved file rather
        // than from memory.
        getFromPreference(mContext,rid);
        // From 5 this becomes 6, so the oldest failure is dropped and the new one takes the fifth
        // slot.
        failTime++;
        if (failTime > 5) {
            return2second();
            failTime = 5;
        }
        if (failTime == 1) {
            startTimeOne = System.currentTimeMillis();
            LogUtil.i("yyy", "1");
            comitPreference(mContext,rid);
            return;
        }
        // 当两次登录小于10分钟，且failTime=1,则记录第二次登录失败时间，failTime=2
        if (failTime == 2) {
            startTimeTwo = System.currentTimeMillis();
            // 如果距离上一次登录超过10分钟，则重置标志位
            if (startTimeTwo - startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "2");
                failTime = 1;
                return2first();
                comitPreference(mContext,rid);
                return;
            }
            comitPreference(mContext,rid);
            return;
        } else
          // 当三次登录小于10分钟，且failTime=2,则记录第三次登录失败时间，failTime=3
            if (failTime == 3) {
            startTimeThree = System.currentTimeMillis();
            // 如果距离上一次登录超过10分钟，则重置标志位
            if (startTimeThree - startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "3");
                failTime = 1;
                return2three();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第一次登录超过10分钟从开始计时,重置标志位为第二次
            if (startTimeThree - startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "4");
                failTime = 2;
                return2second();
                comitPreference(mContext,rid);
                return;
            }
            comitPreference(mContext,rid);
            return;
        } else
            // 当四次登录小于10分钟，且failTime=3,则记录第四次登录失败时间，failTime=4
            if (failTime == 4) {
            // The checks go from the nearest earlier failure to the oldest. The first gap of at
            // least ten minutes decides how many recent times survive, and the return2* helper
            // shifts those times to the front.
            startTimeFour = System.currentTimeMillis();
            // 如果距离上一次登录超过10分钟，则重置标志位
            if (startTimeFour - startTimeThree >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "5");
                failTime = 1;
                return2first();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第二次登录超过10分钟从开始计时,重置标志位为第二次
            if (startTimeFour - startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "6");
                failTime = 2;
                return2three();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第一次登录超过10分钟从开始计时,重置标志位为第三次
            if (startTimeFour - startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "7");
                failTime = 3;
                return2second();
                comitPreference(mContext,rid);
                return;
            }
            comitPreference(mContext,rid);
            return;
        } else
            // 当五次登录小于10分钟，且failTime=4,则记录第五次登录失败时间，failTime=5
            if (failTime == 5) {
            startTimeFive = System.currentTimeMillis();
            // 如果距离上一次登录超过10分钟，则重置标志位
            if (startTimeFive - startTimeFour >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "8");
                failTime = 1;
                return2five();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第三次登录超过10分钟从开始计时,重置标志位为第二次
            if (startTimeFive - startTimeThree >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "9");
                failTime = 2;
                return2four();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第二次登录超过10分钟从开始计时,重置标志位为第三次
            if (startTimeFive - startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "10");
                failTime = 3;
                return2three();
                comitPreference(mContext,rid);
                return;
            }
            // 如果从第一次登录超过10分钟从开始计时,重置标志位为第四次
            if (startTimeFive - startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "11");
                failTime = 4;
                return2second();
                comitPreference(mContext,rid);
                return;
            }
            comitPreference(mContext,rid);
            return;
        }
    }
    /**
     * Missing keys read as 0, so a rid with no saved file starts from zero.
     */
    private void getFromPreference(Context mContext,String rid) {
        // The file name comes from rid, so each realm keeps its own counter. A null rid still
        // works, giving the file "null_share_preference_for_notice" by string concatenation.
        SharedPreferences preferences = mContext.getSharedPreferences(rid + "_share_preference_for_notice",
                Context.MODE_PRIVATE);
        failTime = preferences.getInt("failTime", 0);
        startTimeOne = preferences.getLong("startTimeOne", 0);
        startTimeTwo = preferences.getLong("startTimeTwo", 0);
        startTimeThree = preferences.getLong("startTimeThree", 0);
        startTimeFour = preferences.getLong("startTimeFour", 0);
        startTimeFive = preferences.getLong("startTimeFive", 0);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    private void comitPreference(Context mContext,String rid){
        SharedPreferences preferences = mContext.getSharedPreferences(rid + "_share_preference_for_notice",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("failTime", failTime);
        editor.putLong("startTimeOne", startTimeOne);
        editor.putLong("startTimeTwo", startTimeTwo);
        editor.putLong("startTimeThree", startTimeThree);
        editor.putLong("startTimeFour", startTimeFour);
        editor.putLong("startTimeFive", startTimeFive);
        editor.commit();
    }
    /**
     * Keeps only the fifth time, moved to the first slot; used when the newest failure is ten
     * minutes or more after the fourth.
     */
    private void return2five(){
        startTimeOne = startTimeFive;
        startTimeTwo = 0;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }
    /**
     * Keeps the fourth and fifth times as the first two slots and empties the rest.
     */
    private void return2four(){
        startTimeOne = startTimeFour;
        startTimeTwo = startTimeFive;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }
    /**
     * Keeps the third to fifth times as the first three slots. On the failTime 3 path, slots four
     * and five are 0, so only the third time survives.
     */
    private void return2three(){
        startTimeOne = startTimeThree;
        startTimeTwo = startTimeFour;
        startTimeThree = startTimeFive;
        startTimeFour = 0;
        startTimeFive = 0;
    }
    /**
     * Drops the oldest time and moves the others up one slot, freeing the fifth. addLoginFailTime
     * relies on this when the count passes 5.
     */
    private void return2second(){
        startTimeOne = startTimeTwo;
        startTimeTwo = startTimeThree;
        startTimeThree = startTimeFour;
        startTimeFour = startTimeFive;
        startTimeFive = 0;
    }
    /**
     * Starts a new window at the current time rather than at a recorded failure.
     */
    private void return2first(){
        startTimeOne = System.currentTimeMillis();
        startTimeTwo = 0;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }
    /**
     * Returns the in-memory static count without reading preferences, so it reflects the last
     * addLoginFailTime call, for whichever rid that was.
     */
    public int getLoginTime() {
        return failTime;
    }

    /**
     * Only the saved file is zeroed. failTime and the timestamps in memory keep their values, so
     * getLoginTime returns the old count until addLoginFailTime reloads the cleared file.
     */
    public void clearLoginFailTime(Context mContext,String rid) {
        SharedPreferences preferences = mContext.getSharedPreferences(rid + "_share_preference_for_notice",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("failTime", 0);
        editor.putLong("startTimeOne", 0);
        editor.putLong("startTimeTwo", 0);
        editor.putLong("startTimeThree", 0);
        editor.putLong("startTimeFour", 0);
        editor.putLong("startTimeFive", 0);
        editor.commit();
    }

    /**
     * The context and callback are kept on this instance, which RealAuthInfoTask receives, and the
     * user id is its only argument.
     */
    public void requestRealAuthInfo(final Context context, final String userid, final OnAuthenListener callback) {
        mContext = context;
        mrequestCallback = callback;
        RealAuthInfoTask realAuth = new RealAuthInfoTask(this);
        realAuth.execute(new String[]{userid});
    }

    /**
     * Same pattern as requestRealAuthInfo but with mcheckCallback; the task receives st and rid in
     * that order.
     */
    public void checkRealAuthBySDK(final Context context, final String st, final String rid, final OnAuthenListener callback) {
        mContext = context;
        mcheckCallback = callback;
        CheckRealAuthTask p = new CheckRealAuthTask(this);
        p.execute(new String[]{st, rid});
    }

    /**
     * The callback is stored statically on RegistRealAuthActivity before the launch. If starting
     * the activity throws, the callback gets false with "FAIL_ERROR" instead.
     */
    public void registRealAuth(final Context context, final String st, final String rid, final Boolean isSame, final OnAuthenListener mRegistRealAuthCallback) {
        try {

            if (mRegistRealAuthCallback != null) {
                RegistRealAuthActivity.setCallback(mRegistRealAuthCallback);
            }
            final Intent i = new Intent(context, RegistRealAuthActivity.class);
            i.putExtra("st", st);
            i.putExtra("force", isSame);
            i.putExtra("realm", rid);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
            if (mRegistRealAuthCallback != null) {
                mRegistRealAuthCallback.onFinished(false, "FAIL_ERROR");
            }
        }
    }

    private void gameCenterDataCollectActivate(Context context) {

    }

}
