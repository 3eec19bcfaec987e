/*
 * Turns account-server reply bodies into the strings and objects the sign-in code works with. Each
 * public parser reads the body through readJson, which yields null on any read or JSON error. It
 * then checks for its required field and either returns null or packs the fields into a
 * colon-separated string or an SmsOneKeyInfo. parseSendCodeResult is different: it returns a code
 * string, and "" when nothing matches.
 */
package com.lenovo.lsf.lenovoid.api;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON bodies of the account server's replies. Every method gives null when the body
 * is not what it expects, so the callers turn that into "USS-0x0200".
 *
 * TGT replies:        {"UserID":"...","Username":"...","TGT":"..."}
 * TGT renew:          {"TGT":"..."}
 * ST replies:         {"ST":"..."}
 * one-key register:   {"k":"...","to":["..."],"body":"...","from":["..."],"invalidTime":"..."}
 * one-key result:     {"state":"-1"} while pending, else
 *                     {"state":"0|1|2|-2","account":"...","text":"...","save":"0|1"}
 * send verify code:   {"message":{"resultCode":"0"}} or {"Error":{"Code":"USS-0xxx"}}
 */
public class HttpErrorParser {
    private static final String TAG = "HttpErrorParser";

    private static JSONObject readJson(HttpResponse response) {
        // A null entity, an I/O error or text that is not a JSON object is logged here and turns
        // into null.
        try {
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Only the length is logged, not the body text.
            LogUtil.d(TAG, "reply length " + (body == null ? 0 : body.length()));
            return new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "unreadable reply", e);
            return null;
        }
    }

    /**
     * Returns "userId:userName:tgt"; the TGT comes last so it may hold any character.
     */
    public static String parseResult(HttpResponse response) {
        JSONObject json = readJson(response);
        if (json == null) {
            return null;
        }
        // optString gives "" for a missing key, so a reply without TGT returns null.
        String tgt = json.optString("TGT");
        if (tgt.length() == 0) {
            return null;
        }
        // {"UserID":"42","Username":"bob","TGT":"a:b"} gives "42:bob:a:b". A missing UserID or
        // Username leaves an empty field, as in "::tgt".
        return json.optString("UserID") + ":" + json.optString("Username") + ":" + tgt;
    }

    public static String parseTgtResult(HttpResponse response) {
        JSONObject json = readJson(response);
        if (json == null || json.optString("TGT").length() == 0) {
            return null;
        }
        return json.optString("TGT");
    }

    public static String parseStResult(HttpResponse response) {
        JSONObject json = readJson(response);
        if (json == null || json.optString("ST").length() == 0) {
            return null;
        }
        return json.optString("ST");
    }

    public static SmsOneKeyInfo parseOneKeyInfo(HttpResponse response) {
        JSONObject json = readJson(response);
        // Only "k" decides whether the reply is valid. A missing body gives "", and missing to or
        // from arrays give empty lists.
        if (json == null || !json.has("k")) {
            return null;
        }
        SmsOneKeyInfo info = new SmsOneKeyInfo();
        info.setQueryMessage(json.optString("k"));
        info.setSendBody(json.optString("body"));
        info.setNumberSendList(toList(json.optJSONArray("to")));
        info.setNumberFromList(toList(json.optJSONArray("from")));
        // invalidTime is set only when present; otherwise SmsOneKeyInfo keeps whatever it held
        // before.
        if (json.has("invalidTime")) {
            info.setInvalidTime(json.optString("invalidTime"));
        }
        return info;
    }

    /**
     * A raw ArrayList, to match the setters. A null array gives an empty list, and each item is
     * taken through optString.
     */
    private static ArrayList toList(JSONArray array) {
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * "USS-0-1" while the server has not yet seen the SMS, else "account:text:state:saveFlag".
     */
    public static String parseOneKeyResult(HttpResponse response) {
        JSONObject json = readJson(response);
        if (json == null || !json.has("state")) {
            return null;
        }
        String state = json.optString("state");
        // The pending state maps to a fixed sentinel rather than null, so callers can tell it
        // apart from an unreadable reply.
        if ("-1".equals(state)) {
            return "USS-0-1";
        }
        // Colons in the text become the fullwidth colon U+FF1A, so the result still splits into
        // four colon-separated fields.
        String text = json.optString("text").replace(':', '\uff1a');
        // save defaults to "1" when absent. {"state":"0","account":"a","text":"x:y"} gives
        // "a:x：y:0:1".
        return json.optString("account") + ":" + text + ":" + state + ":" + json.optString("save", "1");
    }

    public static String parseSendCodeResult(HttpResponse response) {
        JSONObject json = readJson(response);
        // An unreadable reply gives "", which VerifyCodeResult.fromCode maps to DEFAULT.
        if (json == null) {
            return "";
        }
        // When a reply has both, Error wins over message.
        JSONObject error = json.optJSONObject("Error");
        if (error != null) {
            return error.optString("Code");
        }
        JSONObject message = json.optJSONObject("message");
        if (message != null) {
            return message.optString("resultCode");
        }
        return "";
    }
}
