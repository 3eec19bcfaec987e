/*
 * Keeps two flags in a shared instance. The first says whether SSO through the account app is
 * possible, as reported by Utility.canSsoLogin. The second says whether that app holds an account
 * of its type. init recomputes both flags, clean clears them, and the getters read them, all under
 * the instance lock.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Decides once per init whether sign-in goes through the installed account app (SSO).
 */
public class ConfigManager {
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    private static ConfigManager instance;

    private boolean canSSO = false;
    private boolean apkLogged = false;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        canSSO = Utility.canSsoLogin(context);
        // Reset before the lookup, so a skipped or failed lookup leaves false rather than a value
        // from an earlier init.
        apkLogged = false;
        if (canSSO) {
            try {
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                // Only checked when SSO is possible. A lookup that throws is logged and counts as
                // not signed in.
                apkLogged = accounts != null && accounts.length > 0;
            } catch (Exception e) {
                LogUtil.e("ConfigManager", "account lookup failed", e);
            }
        }
        LogUtil.d("ConfigManager", "canSSO=" + canSSO + " apkLogged=" + apkLogged);
    }

    public synchronized void clean() {
        canSSO = false;
        apkLogged = false;
    }

    public synchronized boolean isCanSSO() {
        return canSSO;
    }

    public synchronized boolean isApkLogged() {
        return apkLogged;
    }
}
