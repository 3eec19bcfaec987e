package com.obravan.net;

/**
 * Server hosts ("host:port", no scheme), filled from the SERVER section of obravan.json by
 * GameActivity.initHosts, and the endpoint URLs built from them.
 */
public class Hosts {

    public static String API_SERVER;
    public static String PAY_SERVER;
    public static String GAME_SERVER;
    public static String PATCH_SERVER;
    public static String AVATAR_UPLOAD_URL;

    /** form: gameorderid; answer: order status JSON, passed to Lua as is */
    public static String getOrderQueryUrl() {
        return "http://" + PAY_SERVER + "/order/query";
    }

    /** form: realname_uid; answer: {"ret": 0 unbound / 1 bound, "launch": 1 to open the dialog} */
    public static String getRealNameCheckUrl() {
        return "http://" + API_SERVER + "/realname/check";
    }

    /** form: realname_uid, realname_name, realname_idno; answer: {"ret": 0 success, "msg"} */
    public static String getRealNameSubmitUrl() {
        return "http://" + API_SERVER + "/realname/submit";
    }
}
