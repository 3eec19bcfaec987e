package com.obravan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.sdk.common.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls to the game API server.
 *
 * validate: POST http://<Hosts.API_SERVER>/user/validate, UTF-8 form fields
 *   username, member_id, password, mode, and
 *   channel_id (account of the game itself) or app_id and access_token (channel SDK account).
 * Answer: JSON {"ret": 0 on success or an error code, "msg", "member_id": int, "third_uid",
 *   "exp": int, "pay": number, "reg_days": int, "login_days": int, "rounds": int, ...}; the whole
 *   answer is handed to the game.
 * The listener is called on the request thread: onResponse(answer) when ret is 0, otherwise
 * onError(ret, msg), or onError(-1, ...) when there is no answer or it is not JSON.
 */
public class Api {

    private static final String TAG = "Landlord";

    public interface RequestListener {
        void onResponse(JSONObject answer);

        void onError(int code, String msg);
    }

    public static void validate(Context context, RequestListener listener, String userName, String memberId,
            String password, String channelId, int mode) {
        Map<String, String> params = validateParams(userName, memberId, password, mode);
        params.put("channel_id", channelId);
        post(context, "/user/validate", params, listener);
    }

    public static void validate(Context context, RequestListener listener, String userName, String memberId,
            String password, String appId, int mode, String accessToken) {
        Map<String, String> params = validateParams(userName, memberId, password, mode);
        params.put("app_id", appId);
        params.put("access_token", accessToken);
        post(context, "/user/validate", params, listener);
    }

    private static Map<String, String> validateParams(String userName, String memberId, String password, int mode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("member_id", memberId);
        params.put("password", password);
        params.put("mode", String.valueOf(mode));
        return params;
    }

    private static void post(final Context context, final String path, final Map<String, String> params,
            final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + Hosts.API_SERVER + path;
                String ret = HttpUtils.doPost(context, url, 5000, 5000, params);
                Log.d(TAG, "Api Response " + path + " => " + ret);
                if (TextUtils.isEmpty(ret)) {
                    listener.onError(-1, "no response");
                    return;
                }
                JSONObject answer;
                try {
                    answer = new JSONObject(ret);
                } catch (Exception e) {
                    Log.e(TAG, "Api Response Error " + path + " => " + e.getMessage());
                    listener.onError(-1, "bad response");
                    return;
                }
                int code = answer.optInt("ret", -1);
                if (code == 0) {
                    listener.onResponse(answer);
                } else {
                    listener.onError(code, answer.optString("msg"));
                }
            }
        }).start();
    }
}
