package com.lenovo.lsf.pay.net.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay-server request: its fields are posted as one JSON object. toString() is the text that is
 * signed, the same JSON.
 */
public abstract class BaseRequest {
    private JSONObject params = new JSONObject();

    protected void put(String name, Object value) {
        try {
            params.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJson() {
        return params.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }

    /** The key the request is signed with when it brings its own; null uses the manager's. */
    public String getAppKey() {
        return null;
    }
}
