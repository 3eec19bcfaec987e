package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.IdentityInfo;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Sign-in through the installed account app: its account of type "com.lenovo.lsf.account" holds
 * the user, and its authenticator hands out service tickets with the realm as token type.
 */
public class SsoSingleUserAuth {
    private static final String TAG = "SsoSingleUserAuth";

    SsoSingleUserAuth() {
    }

    private static Account getAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(
                    AccountStorage.ACCOUNT_TYPE);
            if (accounts != null && accounts.length > 0) {
                return accounts[0];
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAccount", e);
        }
        return null;
    }

    /**
     * 2 when the account app has a signed-in account, 1 otherwise.
     */
    public static int getStatus(Context context) {
        return getAccount(context) != null ? 2 : 1;
    }

    public static String getUserName(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.name;
    }

    /**
     * Asks the account server for the user behind the ticket; blocking.
     */
    public static String getUserId(Context context, String st, String rid) {
        IdentityInfo info = LenovoIdServerApi.getUserInfoByToken(context, st, rid);
        return info.getUserId();
    }

    /**
     * With a callback the ticket arrives there and null is returned; without one the call blocks
     * and returns the ticket (not on the main thread).
     */
    public static String getStData(Context context, String rid, boolean forceFetch,
            final OnAuthenListener callback, Bundle b) {
        Account account = getAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onFinished(false, "USS-0x0202");
                return null;
            }
            return "USS-0x0202";
        }
        AccountManager am = AccountManager.get(context);
        if (forceFetch) {
            invalidate(am, account, rid);
        }
        if (callback == null) {
            return syncGetStData(context, rid, account.name, false);
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        am.getAuthToken(account, rid, b, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    String st = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    callback.onFinished(st != null, st);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getAuthToken", e);
                    callback.onFinished(false, "USS-0x0203");
                }
            }
        }, null);
        return null;
    }

    /**
     * Blocking ticket request for the named account; null when none is had.
     */
    public static String syncGetStData(Context context, String rid, String userName,
            boolean forceFetch) {
        if (userName == null) {
            return null;
        }
        Account account = new Account(userName, AccountStorage.ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(context);
        try {
            if (forceFetch) {
                invalidate(am, account, rid);
            }
            Bundle result = am.getAuthToken(account, rid, null, false, null, null).getResult();
            return result.getString(AccountManager.KEY_AUTHTOKEN);
        } catch (Exception e) {
            LogUtil.e(TAG, "syncGetStData", e);
            return null;
        }
    }

    private static void invalidate(AccountManager am, Account account, String rid) {
        try {
            String old = am.peekAuthToken(account, rid);
            if (old != null) {
                am.invalidateAuthToken(account.type, old);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalidate", e);
        }
    }
}
