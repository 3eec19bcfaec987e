/*
 * Runs a one-key phone login. startLogin builds a timeout timer and launches OneKeyRegisterTask,
 * which either logs in directly with the given account and password, or pre-registers over SMS and
 * then calls loginWithSmsResult. doLogin fetches a TGT and, when rid is set, a service ticket. It
 * reports each stage to the caller's Handler as a Message whose what is a status code and whose
 * arg1 is 1 in "auto" mode, else 0. The cancelled and timedOut flags are shared with the
 * background task and the timer; once cancel sets cancelled, sendStatus and sendLoginResult drop
 * their messages.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.Context;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.TgtResponse;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.userauth.AccountHelper;
import com.lenovo.lsf.lenovoid.userauth.TokenRequestHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class OneKeyLoginManager {
    Context context;
    String account;
    String password;
    boolean preRegister;
    String mode;
    private long limitMillis;

    private String rid;
    private String clientId;
    private String extra;

    private Handler handler;
    private OneKeyRegisterTask loginTask;
    private SmsReceiver smsReceiver;

    /**
     * Pre-registration data fetched by the task; its password is used for the SMS login, and it is
     * null when the fetch returned nothing.
     */
    SmsOneKeyInfo oneKeyInfo;
    String notificationText;
    long startTime;
    CountDownTimer timer;

    /**
     * Volatile because cancel and the timer write these flags while the background task's polling
     * loop reads them.
     */
    volatile boolean cancelled;
    volatile boolean timedOut;

    public OneKeyLoginManager(Context context, Handler handler, String account,
            String password, long limitTime, String rid, String mode, String clientId,
            String extra) {
        this.mode = mode;
        this.context = context;
        this.handler = handler;
        this.account = account;
        this.password = password;
        this.rid = rid;
        this.clientId = clientId;
        this.extra = extra;
        this.limitMillis = limitTime;
        // limitTime arrives in seconds, so 30 becomes 30000 ms for the timer.
        this.limitMillis = limitTime * 1000;
        LogUtil.d("lenovoIDonekey","[apk onekey background] limitTime:"+limitTime);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void startLogin(boolean preRegister) {
        // The interval equals the total, so the timer only matters for its onFinish after the
        // limit; the task starts it only on the pre-register path.
        timer = new OneKeyTimeoutTimer(this, limitMillis, limitMillis);
        cancelled = false;
        this.preRegister = preRegister;
        loginTask = new OneKeyRegisterTask(this);
        loginTask.execute();
    }

    public void cancel() {
        if (loginTask != null) {
            // Set before cancelling, so any status the interrupted task still posts, such as the
            // one from the InterruptedException thrown in its sleep, is dropped by sendStatus.
            cancelled = true;
            loginTask.cancel(true);
            loginTask = null;
            LogUtil.d("lenovoIDonekey", "user canceld");
        }
        unregisterSmsReceiver();
    }

    /**
     * Expects body to be the colon-split server result with at least four fields: field 0 is the
     * account and field 3 decides whether the account is saved.
     */
    void loginWithSmsResult(String[] body) {
        sendStatus(2004, "start login");

        boolean saveAccount = false;
        String account = body[0];
        String password = oneKeyInfo.getPassword();
        // A null or any value other than "0" (case-insensitive) keeps saveAccount true; e.g.
        // "a:b:1:0" gives account "a" and saveAccount false, so doLogin also stores the password.
        if (body[3] == null || !body[3].equalsIgnoreCase("0")) {
            saveAccount = true;
        }
        // Writing a system setting can throw, e.g. without the settings-write permission; the
        // failure is ignored so login still proceeds.
        try {
            Settings.System.putString(context.getContentResolver(),
                    "lenovo_phone_number_tag", account);
        } catch (Exception e) {}
        doLogin(saveAccount, true, account, password);
    }

    /**
     * On success posts 2005, an optional 2002 and finally 2000 carrying the username and ticket
     * (null when rid is null). A TGT failure posts 2006 for a registration login, otherwise 2001.
     */
    final void doLogin(boolean saveAccount, boolean isRegister, String account, String password) {
        long getTgtStartTime = System.currentTimeMillis();
        TgtResponse tgtResult = TokenRequestHelper.requestTgt(context, account, password, true,
				isRegister, rid);
        String accountResult = tgtResult.getResult();
        if (Utility.isFailed(accountResult)) {
            if (isRegister) {
				sendStatus(2006, accountResult);
			} else {
				sendStatus(2001, accountResult);
			}
            long time = System.currentTimeMillis() - getTgtStartTime;
            LogUtil.d("lenovoIDonekey", "step3#time#fail"+time);
            // Durations are reported in whole seconds by integer division, so 2500 ms is sent as
            // 2.
            AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_gettgt_time", "clk_login_onekey_gettgt_time_fail", (int)(time / 1000),new ParamMap());
        } else {
            // Cancelling the timer once the TGT is obtained stops a later onFinish from setting
            // timedOut.
            if (timer != null) {
                timer.cancel();
                timer = null;
                timedOut = false;
            }
            long time = System.currentTimeMillis() - getTgtStartTime;
            LogUtil.d("lenovoIDonekey", "step3#time#suss:"+time);
            AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_gettgt_time", "clk_login_onekey_gettgt_time_suss", (int)(time / 1000),new ParamMap());
            long timeall = System.currentTimeMillis() - startTime;
            LogUtil.d("lenovoIDonekey", "step all#suss:"+timeall);
            AnalyticsDataHelper.trackEvent("lenovoid_login", "onekey_suss_time", "onekey_suss_time", (int)(timeall / 1000),new ParamMap());

            sendAccountSaved(account);

            // Only when the server result asked not to save the account is the password kept under
            // "onkey", keyed per account.
            if (!saveAccount) {
                UserDataManager.getInstance().putUserValue(context,
                        "LenovoUser", "onkey",
                        password, AccountHelper.getUserKey(context, account));
            }
            if (rid != null) {
                long getStStartTime = System.currentTimeMillis();
                String stResult = TokenRequestHelper.requestSt(context, rid, tgtResult.getTgt(), null, clientId, extra);
                // the ticket itself is only logged when it is an error code
                LogUtil.d("lenovoIDonekey", "[local onekey background] ##st##:"
                        + (Utility.isFailed(stResult) ? stResult : "<hidden>"));
                if (Utility.isFailed(stResult)) {
                    LogUtil.d("lenovoIDonekey",
                            "[local onekey background] st USS:" + stResult);
                    // A ticket failure is reported as 2001 even for a registration login, and no
                    // 2000 follows.
                    sendStatus(2001, stResult);
                } else {
                    if (notificationText != null) {
                        LogUtil.d("lenovoIDonekey",
                                "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                        sendStatus(2002, notificationText);
                    }
                    UserDataManager.getInstance().putUserValue(context,
                            "DataCache", "UserName",
                            account, null);
                    LogUtil.d("lenovoIDonekey",
                            "[apk onekey background] st finishLogin");
                    sendLoginResult(account, stResult);
                }
                LogUtil.d("lenovoIDonekey", "getStTime == " + (System.currentTimeMillis() - getStStartTime));
            } else {
                LogUtil.i("lenovoIDonekey", "rid = null");

                UserDataManager.getInstance().putUserValue(context,
                        "DataCache", "UserName",
                        account, null);
                if (notificationText != null) {
                    LogUtil.d("lenovoIDonekey",
                            "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                    sendStatus(2002, notificationText);
                }
                sendLoginResult(account, null);
                LogUtil.d("lenovoIDonekey", "getTgtTime == " + (System.currentTimeMillis() - getTgtStartTime));
            }
        }
    }

    /**
     * arg1 is 1 only for mode "auto", so a null mode gives 0.
     */
    void sendStatus(int status, String msg) {
        if (cancelled) return;
        Message message = handler.obtainMessage();
        message.what = status;
        message.obj = msg;
        if ("auto".equals(mode)) message.arg1 = 1;
        else message.arg1 = 0;
        handler.sendMessage(message);
    }

    private void sendLoginResult(String account, String result) {
        if (cancelled) return;
        OneKeyResult value = new OneKeyResult(this);
        value.st = result;
        value.userName = account;
        Message message = handler.obtainMessage();
        message.what = 2000;
        message.obj = value;
        if ("auto".equals(mode)) message.arg1 = 1;
        else message.arg1 = 0;
        handler.sendMessage(message);
    }


    /**
     * Unlike sendStatus, this method and sendRegisterSuccess have no cancelled check, so they are
     * posted regardless.
     */
    private void sendAccountSaved(String account) {
        Message message = handler.obtainMessage();
        message.what = 2005;
        message.obj = account;
        if ("auto".equals(mode)) message.arg1 = 1;
        else message.arg1 = 0;
        handler.sendMessage(message);
    }

    final void sendRegisterSuccess() {
        Message message = handler.obtainMessage();
        message.what = 2007;
        if ("auto".equals(mode)) message.arg1 = 1;
        else message.arg1 = 0;
        handler.sendMessage(message);
    }

    /**
     * Each call replaces the field with a new receiver for the "SMS_SEND_ACTION" broadcast;
     * unregisterSmsReceiver releases only the latest one.
     */
    final void registerSmsReceiver() {
        smsReceiver = new SmsReceiver(this);
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTION");
        context.registerReceiver(smsReceiver, filter);
    }

    /**
     * Exceptions from unregistering, such as for a receiver that is not registered, are ignored,
     * and the field is cleared so repeat calls do nothing.
     */
    final void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception e) {
            }
            smsReceiver = null;
        }
    }
}
