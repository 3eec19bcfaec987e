/*
 * Gathers the optional attributes of one analytics event and turns them into the JSON object that
 * AnalyticsTracker.trackEvent builds each event on. put fills numbered slots, putExtra adds free
 * pairs, and toJson writes both groups under params and extras.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Attributes of one analytics event: numbered slots (key and value) and free extras.
 */
public class ParamMap {
    /**
     * TreeMap keeps the slots in ascending number order. Putting the same slot again replaces its
     * earlier key and value.
     */
    private final TreeMap<Integer, String[]> slots = new TreeMap<Integer, String[]>();
    /**
     * LinkedHashMap keeps extras in insertion order. A repeated key keeps its first position but
     * takes the new value.
     */
    private final LinkedHashMap<String, String> extras = new LinkedHashMap<String, String>();

    public void put(int slot, String key, String value) {
        slots.put(Integer.valueOf(slot), new String[] { key, value });
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            Iterator<Map.Entry<Integer, String[]>> it = slots.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String[]> e = it.next();
                JSONObject p = new JSONObject();
                p.put("key", e.getValue()[0]);
                // Null values become empty strings, but a null key is passed to put as is, and
                // org.json drops the mapping for a null value. Slot 3 with key null therefore
                // gives {"value":""}.
                p.put("value", e.getValue()[1] == null ? "" : e.getValue()[1]);
                // Slot numbers become string property names; slot 2 gives
                // "2":{"key":...,"value":...}.
                params.put(String.valueOf(e.getKey()), p);
            }
            JSONObject ext = new JSONObject();
            Iterator<Map.Entry<String, String>> it2 = extras.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry<String, String> e = it2.next();
                ext.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            json.put("params", params);
            json.put("extras", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
