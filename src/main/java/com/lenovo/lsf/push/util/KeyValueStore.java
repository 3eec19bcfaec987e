package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * String values kept in the app's private preferences file of the given name.
 */
public class KeyValueStore {
    private SharedPreferences prefs;

    public KeyValueStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
}
