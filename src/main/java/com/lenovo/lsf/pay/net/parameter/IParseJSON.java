/*
 * Fills an object from a JSON object and returns the result.
 */
package com.lenovo.lsf.pay.net.parameter;

import org.json.JSONObject;

public interface IParseJSON {
    Object parseJson(JSONObject jsonObject);
}
