/*
 * Wraps one private SharedPreferences file. Per-account values sit under a composite key built
 * from key, field and account name, while verify, readValue and clearValue use the bare key.
 * getSessionId creates and stores a random session id on first use. Writes use commit, which
 * writes synchronously and returns whether the write succeeded.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Private key/value store of the sign-in core: cached server addresses (key alone) and values
 * kept per (key, field, account).
 */
class SecureStorage {
    private static final String PREF_NAME = "lenovoid_secure";
    private static final String KEY_SESSION = "session_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String entryKey(String key, String field, Account account) {
        // A null field or account becomes empty, so ("tgt", null, account "bob") gives "tgt##bob",
        // and a null field and an empty field share one entry.
        return key + "#" + (field == null ? "" : field) + "#" + (account == null ? "" : account.name);
    }

    static String getValue(Context context, String key, String field, Account account) {
        return prefs(context).getString(entryKey(key, field, account), null);
    }

    static boolean putValue(Context context, String key, String field, String value, Account account) {
        return prefs(context).edit().putString(entryKey(key, field, account), value).commit();
    }

    static boolean putSecret(Context context, String key, String field, String value, Account account) {
        return putValue(context, key, field, value, account);
    }

    static boolean putUserId(Context context, String key, String field, String value, Account account) {
        return putValue(context, key, field, value, account);
    }

    /**
     * Stores the value under the key alone.
     */
    static boolean verify(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    static String readValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    static void clearValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * synchronized, so two first calls in this process cannot create and store two different ids.
     */
    static synchronized String getSessionId(Context context) {
        String id = prefs(context).getString(KEY_SESSION, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_SESSION, id).commit();
        }
        return id;
    }

    /**
     * True only once getSessionId has run and the key has not since been removed, for example by
     * clearValue("session_id").
     */
    static boolean hasSession(Context context) {
        return prefs(context).contains(KEY_SESSION);
    }
}
