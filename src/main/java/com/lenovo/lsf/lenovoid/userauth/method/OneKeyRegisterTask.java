/*
 * Runs the one-key flow off the main thread for OneKeyLoginManager, writing its shared fields and
 * posting all progress through it. On the direct path it logs in with the given account. On the
 * pre-register path it fetches one-key data, sends an SMS, and polls the server once a second
 * until a result, the timeout flag or cancellation ends the loop. When the background work
 * returns, a 2008 status marks completion.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.os.AsyncTask;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.PermissionCheckUntil;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

class OneKeyRegisterTask extends AsyncTask<Void, Void, String> {
    final OneKeyLoginManager owner;

    OneKeyRegisterTask(OneKeyLoginManager owner) {
        this.owner = owner;
    }

    /**
     * Always returns null. The startTime set here is the base for the total success time that
     * doLogin reports.
     */
    protected String runFlow(Void... params) {
        owner.startTime = System.currentTimeMillis();
        if (owner.preRegister) {
            preRegister();
            waitForRegisterResult();
        } else {
            // Direct login passes saveAccount true and isRegister false, so a TGT failure posts
            // 2001.
            owner.doLogin(true, false, owner.account, owner.password);
        }
        return null;
    }

    /**
     * Runs on the main thread after runFlow; AsyncTask skips it when the task was cancelled, and
     * sendStatus would drop it after cancel anyway.
     */
    protected void notifyDone(String result) {
        owner.sendStatus(2008, "");
    }

    @Override
    protected String doInBackground(Void... params) {
        return runFlow(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyDone(result);
    }

    private void preRegister() {
        long oneKeyPreRegisterStartTime = System.currentTimeMillis();
        owner.oneKeyInfo = LenovoIdServerApi.getOneKeyRegisterData(owner.context.getApplicationContext());
        long one = System.currentTimeMillis() - oneKeyPreRegisterStartTime;
        LogUtil.d("lenovoIDonekey", "step1#time:" + one);
        AnalyticsDataHelper.trackEvent("lenovoid_login",
                "clk_login_onekey_pre_reg_time",
                "clk_login_onekey_pre_reg_time", (int) (one / 1000),
                new ParamMap());
    }

    private void waitForRegisterResult() {
        owner.notificationText = null;
        // In "auto" and "native" modes, counts one more one-key attempt in the daily system
        // setting; write failures are ignored.
        if ("auto".equals(owner.mode) || "native".equals(owner.mode)) {
            int count = Utility.getOnkeyLoginTimes(owner.context);
            try {
                Settings.System.putInt(owner.context.getContentResolver(),
                        Utility.getOneKeyLoginTimesKeyInOneDay(), ++count);
            } catch (Exception e) {
            }
        }
        try {
            // Starting the timer here means the limit covers SMS sending and polling but not the
            // pre-register request.
            owner.timer.start();
            LogUtil.d("lenovoIDonekey", " startOneKeyRegisterProgress: oneKeyInfo == "+String.valueOf(owner.oneKeyInfo));
            if (owner.oneKeyInfo == null) {
                owner.sendStatus(2006,
                        "error connect server");
            } else if (owner.oneKeyInfo.isValid()) {
                long oneKeySendSmsStart = System.currentTimeMillis();
                owner.registerSmsReceiver();
                // Sending proceeds only when the check returns 0; otherwise 2006 is posted.
                if (PermissionCheckUntil.checkSendMsg(owner.context) == 0){
                    try {
                        SMSUtility.sendMessage(owner.context,
                                owner.oneKeyInfo);
                    }catch (Exception e) {
                        LogUtil.d("lenovoIDonekey", " startOneKeyRegisterProgress: SMSUtility.sendMessage == "+e.toString());
                        owner.sendStatus(2006, "error send msg");
                        return;
                    }
                    // Cleared before polling so a stale flag from an earlier run does not end the
                    // loop at once.
                    owner.timedOut = false;
                    while (!owner.timedOut && !owner.cancelled) {
                        // Cancel interrupts this sleep; the InterruptedException lands in the
                        // outer catch, whose 2006 is dropped because cancelled is set.
                        Thread.sleep(1000);

                        String result = LenovoIdServerApi.getOneKeyRegisterResult(owner.context.getApplicationContext(),
                                        owner.oneKeyInfo.getQueryMessage());
                        // "USS-0-1" keeps polling; any other result starting with "USS-0" is a
                        // failure posted as 2006.
                        if (result.startsWith("USS-0")) {
                            LogUtil.i(
                                    "lenovoIDonekey",
                                    "getOneKeyRegisterResultNew failed : "
                                            + result);
                            if ("USS-0-1".equals(result)) {
                                continue;
                            }
                            owner.sendStatus(2006,
                                    result);
                            break;
                        }
                        // The result splits on ':' into account, text, status code and save flag;
                        // fewer than four fields is posted as "error data".
                        String[] body = result.split(":");
                        if (body == null || body.length < 4) {
                            owner.sendStatus(2006, "error data");
                            break;
                        }
                        // A non-numeric code throws NumberFormatException, which the outer catch
                        // posts as "error data". Code 0 registers and logs in, 1 or 2 logs in, -1
                        // retries, -2 fails, and others are logged while polling continues; e.g.
                        // "a:b:-1:0" polls again a second later.
                        switch (Integer.valueOf(body[2])) {
                            case 0: {
                                owner.notificationText = body[1];
                                long two1 = System.currentTimeMillis() - oneKeySendSmsStart;
                                LogUtil.d("lenovoIDonekey", "step2#time#success:"+two1);
                                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time", "clk_login_onekey_sms_reg_time_suss", (int)(two1 / 1000),new ParamMap());
                                // 2007 goes out before login, so the caller sees registration
                                // success even if the TGT request then fails.
                                owner.sendRegisterSuccess();
                                owner.loginWithSmsResult(body);
                                return;
                            }
                            case 1:
                            case 2: {
                                long two1 = System.currentTimeMillis() - oneKeySendSmsStart;
                                LogUtil.d("lenovoIDonekey", "step2#time#success:"+two1);
                                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time", "clk_login_onekey_sms_time_suss", (int)(two1 / 1000),new ParamMap());
                                owner.loginWithSmsResult(body);
                                return;
                            }
                            case -1:
                                LogUtil.d("lenovoIDonekey", "retry 1s later");
                                continue;
                            case -2: {
                                long two2 = System.currentTimeMillis() - oneKeySendSmsStart;
                                LogUtil.d("lenovoIDonekey", "step2#time#fail:"+two2);
                                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time", "clk_login_onekey_sms_time_fail", (int)(two2 / 1000),new ParamMap());
                                LogUtil.d(
                                        "lenovoIDonekey",
                                        "register progress at server failed");
                                owner.sendStatus(2006,
                                        "register progress at server failed");
                                return;
                            }
                            default: {
                                LogUtil.d(
                                        "lenovoIDonekey",
                                        "getOneKeyRegisterResult="
                                                + result);
                            }
                        }

                    }
                    // Only a timeout exit posts 2003; a break exit has already posted its error,
                    // and a cancelled exit posts nothing.
                    if (owner.timedOut) {
                        LogUtil.d("lenovoIDonekey",
                                "getOneKeyRegisterResult time out");
                        owner.sendStatus(2003, "time out");
                    }
                } else {
                owner.sendStatus(2006, "have no permisson to send msg");
                }
            } else {
                // Data came back but is not valid; the server's error message is passed on as
                // 2006.
                String errorMsg = owner.oneKeyInfo.getErrorMessage();
                LogUtil.d("lenovoIDonekey",
                        "One Key Login: get key value from server error!--"
                                + errorMsg);
                owner.sendStatus(2006, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("lenovoIDonekey", e.toString());
            owner.sendStatus(2006, "error data");
        }

    }
}
