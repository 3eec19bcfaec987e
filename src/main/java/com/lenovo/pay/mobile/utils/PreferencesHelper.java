/*
 * Wraps one SharedPreferences file with typed getters and setters that write through at once. The
 * editor is taken once, when the preferences are set, and every write reuses it. Each put, putMap,
 * clear and remove ends with commit, so changes are stored synchronously before the call returns.
 * The constants name preference files and give default values for callers.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferencesHelper {
    public final static String DEFAULT_NAME = "pay_default";
    public final static String ACTIVITY_LIST = "activitylist";
    public final static String FEE_FILE = "pay_feefile";
    public final static String WARES_INFO = "waresinfo";
    public final static String ENCODE_WARES_INFO = "encode_waresinfo";
    public final static String TEMPKEY_FILE = "pay_tmpkeyfile";

    public final static boolean BOOLEAN_DEFAULT = false;
    public final static int INT_DEFAULT = 0;
    public final static float FLOAT_DEFAULT = 0f;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Leaves both fields null, so setSharedPreferences must be called before any get or put, or a
     * NullPointerException follows.
     */
    public PreferencesHelper() {
    }

    public PreferencesHelper(SharedPreferences sharedPreferences) {
        this.setSharedPreferences(sharedPreferences);
    }

    public PreferencesHelper(Context context) {
        initialData(context);
    }

    /**
     * Opens the "pay_default" file in private mode.
     */
    private void initialData(Context context) {
        this.setSharedPreferences(context.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE));
    }

    public PreferencesHelper(Context context, String sharefile) {
        this.setSharedPreferences(context.getSharedPreferences(sharefile,
                Context.MODE_PRIVATE));
    }

    /**
     * Caches one editor for this file. It is replaced if another SharedPreferences is set later.
     */
    public final void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
        this.mEditor = this.mSharedPreferences.edit();
    }

    public void put(String key, boolean value) {
        this.mEditor.putBoolean(key, value);
        this.mEditor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.mSharedPreferences.getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        this.mEditor.putInt(key, value);
        this.mEditor.commit();
    }

    public int getInt(String key, int defValue) {
        return this.mSharedPreferences.getInt(key, defValue);
    }

    public void put(String key, String value) {
        this.mEditor.putString(key, value);
        this.mEditor.commit();
    }

    /**
     * Every key and value is cast to String, so a non-String entry throws ClassCastException. All
     * entries are written in one commit.
     */
    public void putMap(Map map) {
        Set set = map.entrySet();
        Map.Entry mapEntry;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            mapEntry = (Map.Entry) it.next();
            this.mEditor.putString((String) mapEntry.getKey(),
                    (String) mapEntry.getValue());
        }
        this.mEditor.commit();
    }

    public String getString(String key, String defValue) {
        return this.mSharedPreferences.getString(key, defValue);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map getAll() {
        return this.mSharedPreferences.getAll();
    }

    /**
     * Removes every key in this preference file, not just the keys written through this helper.
     */
    public void clear() {
        this.mEditor.clear();
        this.mEditor.commit();
    }

    /**
     * The boolean argument is not used; only the key is removed.
     */
    public void remove(String key, boolean value) {
        this.mEditor.remove(key);
        this.mEditor.commit();
    }
}
