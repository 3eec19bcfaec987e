/*
 * Entry point that turns a user name into its Account by delegating to
 * AccountStorage.getUserValue.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.content.Context;

public class AccountHelper {

    public static Account getUserKey(Context context, String userName) {
        return AccountStorage.getUserValue(context, userName);
    }
}
