/*
 * Per-account values stored through UserDataManager, keyed by the account's name. An Account is
 * built from the name alone, and the get and put calls treat a null Account as nothing stored and
 * nothing written.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;

/**
 * Values kept per sign-in account, in the account's extras rows of the local database.
 */
public class AccountStorage {
    /**
     * Every Account made here carries this type.
     */
    static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    public static Account getUserValue(Context context, String userName) {
        // A null or empty name gives a null Account, so getValue then returns null and putValue
        // returns false.
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        // A new Account is built on each call from the name and fixed type; nothing is looked up.
        return new Account(userName, ACCOUNT_TYPE);
    }

    public static String getValue(Context context, String key, Account account) {
        if (account == null) {
            return null;
        }
        // Values are found by key together with the account name, so the same key holds a separate
        // value for each account.
        return UserDataManager.getInstance().getSecret(context, key, account.name);
    }

    public static boolean putValue(Context context, String key, String value, Account account) {
        if (account == null) {
            return false;
        }
        UserDataManager.getInstance().containsKey(context, account.name);
        UserDataManager.getInstance().storeSecret(context, key, value, account.name);
        return true;
    }

    /**
     * The name as the account app stores it: its MD5 hex.
     */
    public static String getEncoded(Context context, String userName) {
        // Null is passed through, while an empty string still gets hashed.
        if (userName == null) {
            return null;
        }
        return MD5PasswordEncoder.instance().encode(userName);
    }
}
