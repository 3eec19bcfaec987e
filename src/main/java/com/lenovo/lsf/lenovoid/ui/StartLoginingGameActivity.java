/*
 * Shows a progress screen while it obtains a login ticket (st) for the calling game, choosing a
 * flow from the "startgametype" extra: password login, one-key login through the SSO app or by
 * SMS, phone registration, password-recovery login, or reuse of a cached session, either locally
 * or through the SSO app. The flows run their network work on a plain thread or an AsyncTask, or
 * hand it to OneKeyFromApk or OneKeyLoginManager, which are given MyHandler to post results to.
 * Results end in finishLogin, or in startCommonLoginActivity as a fallback. On success finishLogin
 * records the account and hands the st to the static callback, then clears it. On failure it
 * forwards the callback and credentials to PsLoginCommonActivity. setCallback must be called
 * before the activity starts for a result to reach the caller.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.LoginResult;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.userauth.AccountStorage;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.StFetcher;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.method.OneKeyFromApk;
import com.lenovo.lsf.lenovoid.userauth.method.OneKeyLoginManager;
import com.lenovo.lsf.lenovoid.userauth.method.OneKeyResult;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PermissionCheckUntil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.utility.ToastUtils;

public class StartLoginingGameActivity extends Activity {
    /**
     * Meta-data key that getAppID reads first. OLD_REALMID is the key it falls back to.
     */
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final int MESSAGE_SHOW_GETUSERID = 1;
    private static final String OLD_REALMID = "lenovoid:realm";
    /**
     * Passed unchanged to both OneKeyFromApk and OneKeyLoginManager as their timeout argument.
     */
    private static final long ONEKEY_TIMEOUT = 45;
    /**
     * Every st flow first fetches an st for this realm and discards the result, then fetches the
     * st for mRid, which is the one it returns.
     */
    private static final String PAY_RID = "cashier.lenovomm.com";
    public static final int REQUEST_CODE_ASK_PERMISSIONS_GET_ACCOUNTS = 111;
    private static final String TAG = "fastonekey";
    private static final int TIMER_MSG = 1;
    /**
     * Static, so it is shared by every instance. finishLogin clears it after a successful
     * delivery. The fallback paths hand it to PsLoginCommonActivity so that screen can report the
     * result.
     */
    private static OnAuthenListener callback;
    String appPackageName;
    String appSign;
    private String childChannel;
    String mCallAppName;
    TextView mDotTv;
    private FindPassWordAndGetStTask mFindPwSt;
    String mPassWord;
    /**
     * Text used for the animated dots. textlen caches its length and startlen counts how many
     * characters are currently shown.
     */
    String mProcessDotText;
    TextView mProgressTv;
    String mRid;
    /**
     * Replaced in init by the intent extra before processLogin reads it, so the default of 1 never
     * picks the flow.
     */
    private int mStartGameType = 1;
    String mUserName;
    private String mVerifyCode;
    Handler mhandler;
    private OneKeyFromApk onekeyfromapk;
    private RegistAndLoginTask registTask;
    int textlen;
    /**
     * Set only by sendSIMMessage and onRequestPermissionsResult. Message 2003 cancels it.
     */
    OneKeyLoginManager onekey = null;
    private MyHandler mHandler = null;
    /**
     * True when the st came from the SSO app (task type 5 or message 3000). finishLogin uses it to
     * choose which source marker to store. processLogin resets it before each run.
     */
    boolean mbgetstfromapk = false;
    int startlen = 0;
    private boolean mForcefetch = true;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and later the status bar is drawn translucent over the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LogUtil.d(TAG, "StartLoginingGameActivity oncreate");
        // Must come before setContentView. Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_startgame"));
        // A touch outside a dialog-themed window will not close it, so the login cannot be
        // abandoned that way.
        setFinishOnTouchOutside(false);
        this.childChannel = Utility.getChannelString(this);
        // init must run first, because processLogin reads mRid, the credentials and the start type
        // that init loads from the intent.
        init();
        processLogin();
        // Read only after init has loaded mProcessDotText. The dot handler below relies on it for
        // wrapping.
        this.textlen = this.mProcessDotText.length();
        // Shows the progress dots one more character at a time, wrapping around
        this.mhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == TIMER_MSG) {
                    // With a three-character text, startlen goes 1, 2, 3 and then 4, which is
                    // reset to 1. The view therefore shows one, two, three and then one character
                    // again.
                    StartLoginingGameActivity.this.startlen++;
                    if (StartLoginingGameActivity.this.startlen > StartLoginingGameActivity.this.textlen) {
                        StartLoginingGameActivity.this.startlen = 1;
                    }
                    String dottext = StartLoginingGameActivity.this.mProcessDotText.substring(0, StartLoginingGameActivity.this.startlen);
                    if (StartLoginingGameActivity.this.mDotTv != null) {
                        StartLoginingGameActivity.this.mDotTv.setText(dottext);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Copies the launch extras into fields and looks up the progress views. A missing
     * "startgametype" key reads as 0, which processLogin treats as one-key login.
     */
    private void init() {
        Intent intent = getIntent();
        this.mRid = intent.getStringExtra("rid");
        this.mCallAppName = intent.getStringExtra("CallPackageName");
        this.mUserName = intent.getStringExtra("username");
        this.mPassWord = intent.getStringExtra("password");
        this.mVerifyCode = intent.getStringExtra("verifycode");
        // Defaults to true when the caller gives no "forcefetch" extra.
        this.mForcefetch = intent.getBooleanExtra("forcefetch", true);
        this.mStartGameType = intent.getExtras().getInt("startgametype");
        this.mProcessDotText = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_game_loginning_dot"));
        this.mDotTv = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_progrtipsdot"));
        this.mProgressTv = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "tv_progrtips"));
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void setCallback(OnAuthenListener mCallback) {
        callback = mCallback;
    }

    /**
     * Back presses are swallowed, so the activity stays until a flow finishes it.
     */
    public void onBackPressed() {
    }

    // Dispatches on the start type passed in the intent
    private void processLogin() {
        LogUtil.i(TAG, "--StartLoginningGameActivity--processLogin type =" + this.mStartGameType);
        LogUtil.d("LenovoLogin", "--setup5--StartLoginingGameActivity.processLogin--");
        // Cleared here so that only the SSO-app paths (type 5, message 3000) can set it during
        // this run.
        this.mbgetstfromapk = false;
        switch (this.mStartGameType) {
            case 0:
                startOneKeyLoginProcess(0);
                return;
            case 1:
                startLoginProcess();
                return;
            case 2:
                startRegisterAndLoginProcess();
                return;
            case 3:
                startFindPassWordLoginProcess();
                return;
            case 4:
                // Types 4 and 5 both try to reuse an existing session. Type 4 fetches the st
                // through NormalSingleUserAuth and type 5 through SsoSingleUserAuth. Type 6 is the
                // automatic variant of one-key login (type 0).
                new GetLoggedStTask(this, 4).execute(new String[0]);
                return;
            case 5:
                LogUtil.d(TAG, "processLogin START_GAME_APK_GETSTDATA =");
                new GetLoggedStTask(this, 5).execute(new String[0]);
                return;
            case 6:
                startOneKeyLoginProcess(6);
                return;
            // Any other type starts no flow, so the progress screen stays up.
            default:
                return;
        }
    }

    /**
     * Falls back to the full login screen, carrying over rid, username and password. Unlike the
     * failure path of finishLogin, it adds no "errmsg" extra. The callback is forwarded before
     * finish() so the next screen can still report a result.
     */
    final void startCommonLoginActivity(boolean canOnekey) {
        if (callback != null) {
            PsLoginCommonActivity.setCallback(callback);
        }
        Intent intent = new Intent(this, PsLoginCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("rid", this.mRid);
        intent.putExtra("username", this.mUserName);
        intent.putExtra("password", this.mPassWord);
        startActivity(intent);
        finish();
    }

    /**
     * Final step of every st flow. On success it records the account and calls back with the st.
     * On failure it opens PsLoginCommonActivity with any pending error message. The activity
     * finishes in both cases.
     */
    final void finishLogin(boolean bsuccess, String st) {
        LogUtil.d(TAG, "finishLogin bsuccess  =" + bsuccess);
        LogUtil.d("LenovoLogin", "--setup7--finishLogin--bsuccess:" + bsuccess + "--st:" + (st != null) + "--mUserName:" + this.mUserName);
        if (bsuccess) {
            // Remember the previous account before storing the new one
            String oldUserName = UserDataManager.getInstance().readSecret(this,
                    "login_in_new_username");
            if (oldUserName != null && !"".equalsIgnoreCase(oldUserName)) {
                UserDataManager.getInstance().deleteSecret(this,
                        "login_in_old_username", oldUserName);
            }

            UserDataManager.getInstance().deleteSecret(this,
                    "login_in_new_username", mUserName);
            // Records where the st came from: the "apk" marker when the SSO app supplied it, the
            // "local" marker otherwise.
            if (this.mbgetstfromapk) {
                UserDataManager.getInstance().deleteSecret(this,
                        "login_in_username_from",
                        "login_in_username_from_apk");
            } else {
                UserDataManager.getInstance().deleteSecret(this,
                        "login_in_username_from",
                        "login_in_username_from_local");
            }
            // The callback is invoked at most once and then nulled, so a later finishLogin, even
            // from another instance, will not report again.
            if (callback != null) {
                callback.onFinished(bsuccess, st);
                callback = null;
            }
        } else {
            // An empty st only produces a log line here. The handover below runs the same way.
            if (TextUtils.isEmpty(st)) {
                LogUtil.d(TAG, "failed st====" + st);
            }
            if (callback != null) {
                PsLoginCommonActivity.setCallback(callback);
            }
            Intent intent = new Intent(this, PsLoginCommonActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.putExtra("rid", this.mRid);
            intent.putExtra("username", this.mUserName);
            intent.putExtra("password", this.mPassWord);
            // Filled by handleOnekeyErrorMessage when a password login failed with a known code.
            // For example, USS-0101 turns into the login_password_error text shown on the next
            // screen.
            String errMsg = ErrorManager.getInstance().getErrorMessage();
            if (!TextUtils.isEmpty(errMsg)) {
                intent.putExtra("errmsg", errMsg);
            }
            startActivity(intent);
        }
        finish();
    }

    private void startLoginProcess() {
        LogUtil.d(TAG, "startLoginProcess");
        LogUtil.i(TAG, "--StartLoginningGameActivity--startLoginProcess----");
        // Login and st fetches are network calls, so they run on a new thread rather than on the
        // UI thread.
        new Thread() {

            public void run() {
                long LoginBeginTime = System.currentTimeMillis();
                LoginResult loginRes = StFetcher.loginUser(StartLoginingGameActivity.this, mUserName,
                        mPassWord, true, false, mRid);
                String str = loginRes.getResultData();
                LogUtil.d("LenovoLogin", "--setup6--NormalSingleUserAuthHelper.loginUser--getResultData:"
                        + str);
                // A result that starts with USS is treated as an error code. Mapping it with
                // handleOnekeyErrorMessage before finishLogin matters, because finishLogin reads
                // the message from ErrorManager to build the "errmsg" extra.
                if (str.substring(0, 3).equalsIgnoreCase("USS")) {
                    AnalyticsDataHelper.trackEventFail("lenovoid_login",
                            Utility.isEmaiName(mUserName) ? "clk_login_n_email_r_f"
                                    : "clk_login_n_phone_r_f", str);
                    StartLoginingGameActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            StartLoginingGameActivity.this.handleOnekeyErrorMessage(str);
                            StartLoginingGameActivity.this.finishLogin(false, str);
                        }
                    });
                    return;
                }
                UserAuthManager userAuthManager = UserAuthManager.getInstance();
                // A successful login resets the failure counter kept for this rid.
                userAuthManager.clearLoginFailTime(StartLoginingGameActivity.this, mRid);
                String mNewLenovoId = loginRes.getUserName();
                // The server may return a different canonical account name. All the storage and st
                // calls below use that name instead of the one the user typed.
                if (mNewLenovoId != null && !mNewLenovoId.equals(mUserName)) {
                    mUserName = mNewLenovoId;
                }
                LogUtil.i(TAG, "Login success !");
                // Elapsed milliseconds. The analytics events get whole seconds, so 2500 ms is
                // reported as 2.
                long loginTime = System.currentTimeMillis() - LoginBeginTime;
                LogUtil.d(TAG, "loginTime:" + loginTime);
                UserDataManager userAuthManager2 = UserDataManager.getInstance();
                userAuthManager2.clearValue(StartLoginingGameActivity.this, mUserName);

                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        Utility.isEmaiName(mUserName) ? "clk_login_n_email_r_s"
                                : "clk_login_n_phone_r_s",
                        mUserName, 1, new ParamMap());
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        Utility.isEmaiName(mUserName) ? "clk_login_n_email_s_time"
                                : "clk_login_n_phone_s_time",
                        mUserName, (int) (loginTime / 1000), new ParamMap());

                // Without a rid no st can be fetched. The name is only cached under "DataCache",
                // and the flow ends as a failure with a null st.
                if (mRid != null) {

                    UserDataManager mUserDataManager = UserDataManager
                            .getInstance();
                    mUserDataManager.deleteSecret(
                            StartLoginingGameActivity.this,
                            "UserName", mUserName);
                    UserAuthManager2 mUserAuthManager2 = UserAuthManager2
                            .getInstance();
                    // Resets UserAuthManager2 state before the two st fetches, as the other st
                    // flows also do.
                    mUserAuthManager2.resetState();
                    StFetcher.fetchStData(
                            StartLoginingGameActivity.this,
                            PAY_RID, mUserName, mCallAppName,
                            appPackageName, appSign);
                    String st = StFetcher.fetchStData(
                            StartLoginingGameActivity.this, mRid,
                            mUserName, mCallAppName, appPackageName, appSign);
                    // The st is checked for the same USS error prefix as the login result. On an
                    // error the flow ends without adding anything to ErrorManager.
                    if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                        AnalyticsDataHelper.trackEventFail(
                                "lenovoid_login",
                                Utility.isEmaiName(mUserName) ? "clk_login_n_email_s_st_r_f"
                                        : "clk_login_n_phone_s_st_r_f",
                                st);
                        finishLogin(false, st);
                        return;
                    }
                    // Measured from the start of login, so this includes the login time as well as
                    // the st fetch.
                    long stTime = System.currentTimeMillis()
                            - LoginBeginTime;
                    LogUtil.d(TAG, "stTime:" + stTime);

                    UserDataManager mUserAuthManager = UserDataManager
                            .getInstance();
                    // Stores the account under "LenovoUser" together with the value AccountStorage
                    // holds for this user name.
                    mUserAuthManager
                            .putUserValue(
                                    StartLoginingGameActivity.this,
                                    "LenovoUser",
                                    "UserName",
                                    mUserName,
                                    AccountStorage
                                            .getUserValue(
                                                    StartLoginingGameActivity.this,
                                                    mUserName));

                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_login",
                            Utility.isEmaiName(mUserName) ? "clk_login_n_email_s_st_r_s"
                                    : "clk_login_n_phone_s_st_r_s",
                            mUserName, 1, new ParamMap());
                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_login",
                            Utility.isEmaiName(mUserName) ? "clk_login_n_email_s_st_s_time"
                                    : "clk_login_n_phone_s_st_s_time",
                            mUserName, (int) (stTime / 1000),
                            new ParamMap());
                    finishLogin(true, st);
                } else {
                    UserDataManager mUserDataManager = UserDataManager
                            .getInstance();
                    mUserDataManager
                            .putUserValue(
                                    StartLoginingGameActivity.this,
                                    "DataCache",
                                    "UserName",
                                    mUserName, null);

                    finishLogin(false, null);
                }
            }
        }.start();
    }

    /**
     * Entry for types 0 and 6. The state value passes through to the workers and to analytics,
     * where 6 marks the automatic variant.
     */
    private void startOneKeyLoginProcess(int state) {
        LogUtil.d(TAG, "---startOneKeyLoginProcess-----");
        // One MyHandler per activity. It is shared by OneKeyFromApk and every OneKeyLoginManager
        // created later.
        if (this.mHandler == null) {
            this.mHandler = new MyHandler(this);
        }
        if (this.mProgressTv != null) {
            this.mProgressTv.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_game_checkin")));
        }
        // When ConfigManager allows SSO, login goes through the SSO app. Otherwise it goes through
        // the SMS-based OneKeyLoginManager.
        if (ConfigManager.getInstance().isCanSSO()) {
            LogUtil.d(TAG, "---startOneKeyLoginProcess--isCanOnekeyApk---");
            oneKeyApp(state);
            return;
        }
        sendSIMMessage(state);
    }

    /**
     * Logs whether the attempt is automatic (state 6) and whether a network is present, then
     * starts the SSO-app login. Its outcome arrives as MyHandler messages 3000 to 3002.
     */
    private void oneKeyApp(int state) {
        LogUtil.d(TAG, "---startOneKeyLoginProcess--isCanOnekeyApk---");

        if (NetworkUtil.hasNetwork(this)) {
            if (state == 6) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_apk_auto");
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_apk");
            }
        } else {
            if (state == 6) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_auto_apk_net_error");
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_apk_net_error");

            }
        }
        // Created only once. A repeat call restarts the same instance with the state it was first
        // built with.
        if (this.onekeyfromapk == null) {
            this.onekeyfromapk = new OneKeyFromApk(this, this.mHandler, ONEKEY_TIMEOUT,
                    this.mRid, state);
        }
        this.onekeyfromapk.start();
    }

    /**
     * Logs the same automatic and network breakdown as oneKeyApp, then sets up the SMS-based
     * one-key login. On API 23 and later it may first need the SEND_SMS permission.
     */
    private void sendSIMMessage(int state) {
        if (NetworkUtil.hasNetwork(this)) {
            if (state == 6) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_auto");
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey");
            }
        } else {
            if (state == 6) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_auto_net_error");
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_net_error");
            }
        }
        // Built in "auto" mode. setMode below picks the final mode from state unless a permission
        // request returns first.
        this.onekey = new OneKeyLoginManager(this, this.mHandler, this.mUserName, this.mPassWord, ONEKEY_TIMEOUT, this.mRid,
                "auto", this.appPackageName, this.appSign);
        // Without the SMS permission, ask for it first (request code 100 for auto, 101 for one-key)
        if (PermissionCheckUntil.checkSendMsg(this) != 0) {
            if (state == 6) {
                // From API 23 the permission is requested at runtime and the method returns.
                // onRequestPermissionsResult then builds a new manager and starts it.
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtil.d(TAG, "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---1");
                    requestPermissions(
                            new String[]{"android.permission.SEND_SMS"},
                            100);
                    return;
                }
                // Below API 23 no runtime request is possible, so the code continues and sets the
                // mode as if the permission were held.
                LogUtil.d(TAG, "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---2");
                this.onekey.setMode("auto");
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{"android.permission.SEND_SMS"},
                            101);
                    return;
                }
                this.onekey.setMode("onekey");
            }
        } else if (state == 6) {
            LogUtil.d(TAG, "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---3");
            this.onekey.setMode("auto");
        } else {
            this.onekey.setMode("onekey");
        }
        if (this.onekey != null) {
            this.onekey.startLogin(true);
        }
    }

    /**
     * Resumes the one-key login after the SEND_SMS request. A result of 0 is
     * PackageManager.PERMISSION_GRANTED. Code 100 rebuilds the manager in "auto" mode and code 101
     * in "onekey" mode. On denial, or an empty result, it shows a toast and opens the
     * register/login screen instead.
     */
    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] != 0) {
                    LogUtil.d(TAG, "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---5");
                    LogUtil.e(TAG, "get permission false");
                    ToastUtils.makeText(this, "快速登录需要短信相关权限，您尚未开启！", Toast.LENGTH_SHORT).show();
                    startCommonRegisterLoginActivity();
                    return;
                }
                LogUtil.e(TAG, "get permission true");
                // A new manager replaces the one made in sendSIMMessage, so the earlier instance
                // is never started.
                this.onekey = new OneKeyLoginManager(this, this.mHandler, this.mUserName, this.mPassWord, ONEKEY_TIMEOUT, this.mRid,
                        "auto", this.appPackageName, this.appSign);
                if (this.onekey != null) {
                    this.onekey.startLogin(true);
                }
                LogUtil.d(TAG, "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---4");
                return;
            case 101:
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] != 0) {
                    LogUtil.e(TAG, "get permission false");
                    ToastUtils.makeText(this, "快速登录需要短信相关权限，您尚未开启！", Toast.LENGTH_SHORT).show();
                    startCommonRegisterLoginActivity();
                    return;
                }
                LogUtil.e(TAG, "get permission true");
                this.onekey = new OneKeyLoginManager(this, this.mHandler, this.mUserName, this.mPassWord, ONEKEY_TIMEOUT, this.mRid,
                        "onekey", this.appPackageName, this.appSign);
                if (this.onekey != null) {
                    this.onekey.startLogin(true);
                    return;
                }
                return;
            default:
                // Other request codes go to the platform default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Unlike startCommonLoginActivity, the rid here comes from the host app's meta-data through
     * getAppID, and no credentials are passed on. The callback is forwarded even when it is null.
     */
    private void startCommonRegisterLoginActivity() {
        PsLoginCommonActivity.setCallback(callback);
        Intent intent = new Intent(this, PsLoginCommonActivity.class);
        intent.putExtra("rid", getAppID(this));
        startActivity(intent);
        finish();
    }

    /**
     * Receives the one-key and SSO-app results on the thread that created it. For the 2000-range
     * codes, arg1 == 1 marks the automatic variant and only changes which analytics event is
     * logged.
     */
    class MyHandler extends Handler {
        final StartLoginingGameActivity outer;

        public MyHandler(StartLoginingGameActivity activity) {
            this.outer = activity;
        }

        public MyHandler(StartLoginingGameActivity activity, Looper looper) {
            super(looper);
            this.outer = activity;
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One-key success. The reported user name becomes mUserName before finishLogin
                // stores it. finishLogin is called with success whether or not st is null; only
                // the event logged differs.
                case 2000:
                    OneKeyResult mOneKeyResult = (OneKeyResult) msg.obj;
                    this.outer.mUserName = mOneKeyResult.userName;
                    if (mOneKeyResult.st == null) {
                        if (msg.arg1 == 1) {
                            AnalyticsDataHelper.trackEvent("lenovoid_login",
                                    "clk_login_onekey_auto_st_r_f");
                        } else {
                            AnalyticsDataHelper.trackEvent("lenovoid_login",
                                    "clk_login_onekey_st_r_f");
                        }
                    } else if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_auto_st_r_s");
                    } else {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_st_r_s");
                    }
                    this.outer.finishLogin(true, mOneKeyResult.st);
                    return;
                // One-key st failure. The error string is logged, and the user goes to the common
                // login screen with no "errmsg" extra.
                case 2001:
                    String st = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEventFail("lenovoid_login",
                                "clk_login_onekey_auto_st_r_f", st);

                    } else {
                        AnalyticsDataHelper.trackEventFail("lenovoid_login",
                                "clk_login_onekey_st_r_f", st);
                    }
                    this.outer.startCommonLoginActivity(true);
                    return;
                // SMS query timed out. The running one-key manager is cancelled before falling
                // back to the common login screen.
                case 2003:
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_query_sms_timeout_auto");
                    } else {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_query_sms_timeout");
                    }
                    this.outer.onekey.cancel();
                    this.outer.startCommonLoginActivity(true);
                    return;
                // Intermediate result. It records the user name for a later finishLogin but does
                // not end the flow.
                case 2005:
                    this.outer.mUserName = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_auto_r_s", this.outer.mUserName, 1, new ParamMap());
                    } else {
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_r_s", this.outer.mUserName, 1, new ParamMap());
                    }
                    return;
                case 2006:
                    String msgerror = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEventFail("lenovoid_login",
                                "clk_login_onekey_auto_r_f", msgerror);
                    } else {
                        AnalyticsDataHelper.trackEventFail("lenovoid_login",
                                "clk_login_onekey_r_f", msgerror);
                    }
                    this.outer.startCommonLoginActivity(true);
                    return;
                // Sign-up success is only logged. The flow continues until another message
                // arrives.
                case 2007:
                    if (msg.arg1 == 1) {
                        AnalyticsDataHelper.trackEvent("lenovoid_signup",
                                "clk_signup_onekey_auto_r_s");
                        return;
                    } else {
                        AnalyticsDataHelper.trackEvent("lenovoid_signup",
                                "clk_signup_onekey_r_s");
                        return;
                    }
                // Switches the progress text from the check-in message set in
                // startOneKeyLoginProcess to the logging-in message.
                case 2008:
                    if (this.outer.mProgressTv != null) {
                        this.outer.mProgressTv.setText(this.outer.getString(ResourceProxy.getResource(this.outer, "string", "com_lenovo_lsf_string_game_loginning")));
                        return;
                    }
                    return;
                default:
                    switch (msg.what) {
                        // Codes 3000 to 3002 are results of the SSO-app path.
                        case 3000:
                            String st2 = (String) msg.obj;
                            // The user name comes from the SSO app rather than the message.
                            // Setting mbgetstfromapk makes finishLogin store the "apk" source
                            // marker.
                            this.outer.mUserName = SsoSingleUserAuth.getUserName(this.outer);
                            UserDataManager mUserDataManager = UserDataManager.getInstance();
                            mUserDataManager.clearValue(this.outer, this.outer.mUserName);
                            this.outer.mbgetstfromapk = true;
                            this.outer.finishLogin(true, st2);
                            return;
                        case 3001:
                            this.outer.startCommonLoginActivity(true);
                            return;
                        case 3002:
                            if (this.outer.mProgressTv != null) {
                                this.outer.mProgressTv.setText(this.outer.getString(ResourceProxy.getResource(this.outer, "string", "com_lenovo_lsf_string_game_loginning")));
                                return;
                            }
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * Prefers the GAME_APPID meta-data value, then OLD_REALMID. An empty or missing value at both
     * keys throws, which aborts startCommonRegisterLoginActivity.
     */
    private static String getAppID(Context context) {
        String appID = Utility.getLenovoMetaData(GAME_APPID, context);
        if (!TextUtils.isEmpty(appID)) {
            return appID;
        }
        String appID2 = Utility.getLenovoMetaData(OLD_REALMID, context);
        if (!TextUtils.isEmpty(appID2)) {
            return appID2;
        }
        throw new RuntimeException("cannot get appid in LenovoGameApi!");
    }

    /**
     * Turns a USS error code into a user-facing message. Most known codes add a string to
     * ErrorManager, which finishLogin later passes on as "errmsg". USS-0110 and USS-0999 show a
     * toast instead, so they add no "errmsg". Unlisted codes add nothing.
     */
    private void handleOnekeyErrorMessage(String msgerror) {
        if (msgerror.substring(0, 3).equalsIgnoreCase("USS")) {
            if (msgerror.equalsIgnoreCase("USS-0100")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error7")));
            } else if (msgerror.equalsIgnoreCase("USS-0101")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "login_password_error")));
            } else if (msgerror.equalsIgnoreCase("USS-0103")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error1")));
            } else if (msgerror.equalsIgnoreCase("USS-0151")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error6")));
            } else if (msgerror.equalsIgnoreCase("USS-0111")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error8")));
            } else if (msgerror.equalsIgnoreCase("USS-0105")) {
                ErrorManager.getInstance().addError("", getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error3")));
            } else if (msgerror.equalsIgnoreCase("USS-0110")) {
                ToastUtils.makeText(this, getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_onekey_imeiinvalid")), Toast.LENGTH_SHORT).show();
            } else if (msgerror.equalsIgnoreCase("USS-0999")) {
                ToastUtils.makeText(this, getString(ResourceProxy.getIdentifier(this, "string", "psauthen_text20")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Area code string passed to the phone-registration task with the phone number and
     * verification code.
     */
    private String getPhoneAreaCode() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_phone_area_code"));
    }

    /**
     * Static nested class, so it reaches the activity only through the explicit outer field. Type
     * 4 fetches a cached st through NormalSingleUserAuth; type 5 fetches it from the SSO app and
     * sets mbgetstfromapk. With a null rid, or any other type, it returns false.
     */
    static class GetLoggedStTask extends AsyncTask<String, Void, Boolean> {
        private String loginSt;
        final StartLoginingGameActivity outer;
        private int mType;

        GetLoggedStTask(StartLoginingGameActivity activity, int type) {
            this.outer = activity;
            this.mType = type;
        }

        // Type 4 fetches the st locally, type 5 through the SSO app
        protected Boolean doInBackground(String... args) {
            LogUtil.d("get GetLoggedStTask started");
            LogUtil.d("LenovoLogin", "--setup6--AsyncTask.GetLoggedStTask--");
            if (this.outer.mRid != null) {
                if (this.mType == 4) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache");
                    UserAuthManager2.getInstance().resetState();
                    LogUtil.i(TAG, "--StartLoginningGameActivity  getStData----mUserName : " + this.outer.mUserName);
                    // The PAY_RID st is fetched first and its result ignored. Only the mRid st
                    // decides the outcome.
                    NormalSingleUserAuth.getStData(this.outer, StartLoginingGameActivity.PAY_RID, this.outer.mUserName, this.outer.mCallAppName, true, this.outer.appPackageName, this.outer.appSign);
                    String st = NormalSingleUserAuth.getStData(this.outer, this.outer.mRid, this.outer.mUserName, this.outer.mCallAppName, true, this.outer.appPackageName, this.outer.appSign);
                    LogUtil.d("get GetLoggedStTask st=" + (st != null));
                    LogUtil.d("LenovoLogin", "--setup6--NormalSingleUserAuth.getStData:--" + (st != null));
                    if (st != null) {
                        this.loginSt = st;
                        return true;
                    }
                } else if (this.mType == 5) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "getst_cache_apk");
                    UserAuthManager2.getInstance().resetState();
                    SsoSingleUserAuth.syncGetStData(this.outer, StartLoginingGameActivity.PAY_RID, this.outer.mUserName, true);
                    String st2 = SsoSingleUserAuth.syncGetStData(this.outer, this.outer.mRid, this.outer.mUserName, true);
                    LogUtil.d("LenovoLogin", "--setup6--SSOSingleUserAuth.syncGetStData:--" + (st2 != null));
                    if (st2 != null) {
                        this.loginSt = st2;
                        this.outer.mbgetstfromapk = true;
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            LogUtil.d("get GetLoggedStTask result=" + result + "==loginSt=" + (this.loginSt != null));
            LogUtil.d("LenovoLogin", "--setup7--AsyncTask.GetLoggedStTask.onPostExecute:--" + result + "--loginSt:" + (this.loginSt != null));
            // On failure the flow goes to the common login screen rather than finishLogin, so no
            // "errmsg" extra is added.
            if (!result.booleanValue() || this.loginSt == null) {
                if (this.mType == 5) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "getst_cache_apk_r_f");
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "getst_cache_r_f");
                }
                this.outer.startCommonLoginActivity(false);
                return;
            }
            if (this.mType == 5) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "getst_cache_apk_r_s");
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "getst_cache_r_s");
            }

            // On success the user is recorded as logged in, the user's cached value is cleared,
            // and finishLogin delivers the st.
            StFetcher.recordLoggedUser(this.outer, this.outer.mUserName);

            UserDataManager mUserDataManager = UserDataManager.getInstance();
            mUserDataManager.clearValue(this.outer, this.outer.mUserName);
            this.outer.finishLogin(true, this.loginSt);
        }
    }

    private void startRegisterAndLoginProcess() {
        LogUtil.d(TAG, "startRegisterAndLoginProcess");
        // The task is created and started only once per activity. An AsyncTask instance can
        // execute only once.
        if (this.registTask == null) {
            this.registTask = new RegistAndLoginTask(this);
            this.registTask.registWithPhone(this.mUserName, this.mVerifyCode, getPhoneAreaCode());
        }
    }

    private void startFindPassWordLoginProcess() {
        LogUtil.d(TAG, "startFindPassWordLoginProcess");
        if (this.mFindPwSt == null) {
            this.mFindPwSt = new FindPassWordAndGetStTask(this);
            this.mFindPwSt.execute(new String[0]);
        }
    }

    /**
     * Runs after a phone registration. doInBackground treats args[0] as the user name and fetches
     * the PAY_RID st and then the mRid st for it, with null app name, package and signature. A
     * null rid gives false.
     */
    class RegistAndLoginTask extends AsyncTask<String, Void, Boolean> {
        private String loginSt;
        final StartLoginingGameActivity outer;

        RegistAndLoginTask(StartLoginingGameActivity activity) {
            this.outer = activity;
        }

        protected void registWithPhone(String phoneNum, String verifyCode, String areaCode) {
            LogUtil.d("regist with phone:" + phoneNum);
            execute(phoneNum, verifyCode, areaCode);
        }

        protected Boolean doInBackground(String... args) {
            LogUtil.d("regist start");
            boolean result = false;
            String userName = args[0];
            if (this.outer.mRid != null) {
                UserAuthManager2.getInstance().resetState();
                NormalSingleUserAuth.getStData(this.outer, StartLoginingGameActivity.PAY_RID, userName, null, true, null, null);
                String st = NormalSingleUserAuth.getStData(this.outer, this.outer.mRid, userName, null, true, null, null);
                if (st != null) {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_st_r_s");
                    this.loginSt = st;
                    result = true;
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_phone_st_r_f");
                }
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            LogUtil.d("regist end");
            // A missing st is reported as a failure even when result is true.
            if (!result.booleanValue() || this.loginSt == null) {
                this.outer.finishLogin(false, this.loginSt);
            } else {
                this.outer.finishLogin(true, this.loginSt);
            }
        }
    }

    /**
     * Logs in with the intent credentials, presumably a newly reset password. If login has no
     * error, it adopts any canonical name the server returns and fetches the PAY_RID st and then
     * the mRid st. Login errors are logged with the server's result text.
     */
    class FindPassWordAndGetStTask extends AsyncTask<String, Void, Boolean> {
        private String loginSt;
        final StartLoginingGameActivity outer;

        FindPassWordAndGetStTask(StartLoginingGameActivity activity) {
            this.outer = activity;
        }

        protected Boolean doInBackground(String... args) {
            LogUtil.d("get st started");
            if (this.outer.mRid != null) {
                LoginResult mRe = StFetcher.loginUser(this.outer, this.outer.mUserName, this.outer.mPassWord, true, false, this.outer.mRid);
                if (!mRe.hasError) {
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_login_r_s");
                    String mNewLenovoId = mRe.getUserName();
                    if (mNewLenovoId != null && !mNewLenovoId.equals(this.outer.mUserName)) {
                        this.outer.mUserName = mNewLenovoId;
                    }
                    UserAuthManager2.getInstance().resetState();
                    NormalSingleUserAuth.getStData(this.outer, StartLoginingGameActivity.PAY_RID, this.outer.mUserName, this.outer.mCallAppName, true, this.outer.appPackageName, this.outer.appSign);
                    String st = NormalSingleUserAuth.getStData(this.outer, this.outer.mRid, this.outer.mUserName, this.outer.mCallAppName, true, this.outer.appPackageName, this.outer.appSign);
                    if (st != null) {
                        AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_st_r_s");
                        this.loginSt = st;
                        return true;
                    }
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_st_r_f");
                } else {
                    AnalyticsDataHelper.trackEventFail("lenovoid_findPwd", "clk_find_pwd_login_r_f", mRe.getResultData());
                }
            }
            return false;
        }

        /**
         * loginSt is set only together with a true result, so on the failure path finishLogin
         * receives a null st.
         */
        protected void onPostExecute(Boolean result) {
            if (!result.booleanValue() || this.loginSt == null) {
                this.outer.finishLogin(false, this.loginSt);
            } else {
                this.outer.finishLogin(true, this.loginSt);
            }
        }
    }

}
