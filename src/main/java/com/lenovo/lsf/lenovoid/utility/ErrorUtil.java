/*
 * Maps server error codes, given as strings such as "USS-0101" or as plain integers such as 101,
 * to Android string resource ids and to log text. Three parallel arrays are loaded once by the
 * static block into a map keyed by the lowercase uss code and a sparse array keyed by the integer
 * code. Both getErrorMessage overloads build the resource name "com_lenovo_lsf_error_uss_0NNN" for
 * known codes. Codes from 300 to 599 that are not in the tables resolve to a shared network error
 * string, and anything else yields the caller's default. The getLogError methods pair a code with
 * its built-in message for logging.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Locale;

public class ErrorUtil {
    /**
     * Parallel to ERROR_MSG and ERROR_CODE: entry i in each of the three arrays describes the same
     * error, so an insertion must go at the same index in all three.
     */
    private static final String[] ERROR_USS_CODE = {"uss_0100", "uss_0101",
            "uss_0103", "uss_0104", "uss_0105", "uss_0106", "uss_0107",
            "uss_0108", "uss_0110", "uss_0111", "uss_0112", "uss_0113",
            "uss_0120", "uss_0121", "uss_0122", "uss_0123", "uss_0124",
            "uss_0125", "uss_0126", "uss_0127", "uss_0131", "uss_0135",
            "uss_0140", "uss_0141", "uss_0150", "uss_0151", "uss_0160",
            "uss_0161", "uss_0162", "uss_0163", "uss_0164", "uss_0170",
            "uss_0180", "uss_0181", "uss_0190", "uss_0191", "uss_0193",
            "uss_0194", "uss_0195", "uss_0200", "uss_0201", "uss_0210",
            "uss_0211", "uss_0212", "uss_0213", "uss_0214", "uss_0220",
            "uss_0221", "uss_0222", "uss_0230", "uss_0231", "uss_0404",
            "uss_0530", "uss_0531", "uss_0532", "uss_0540", "uss_0542",
            "uss_0550", "uss_0551", "uss_0560", "uss_0605", "uss_0606",
            "uss_0607", "uss_0608", "uss_0700", "uss_0701", "uss_0801"};
    /**
     * These texts only appear in getLogError output; messages shown to the user come from string
     * resources named after the uss code.
     */
    private static final String[] ERROR_MSG = {
            "无效的用户名，需要检查用户名格式是否正确",// 100
            "口令错误",// 101
            "无此用户，请检查用户名是否正确",// 103
            "用户名已存在，不允许重复注册",//104
            "帐号必须激活后才能登录",// 105
            "切换新设备前必须从老设备上注销", // 106
            "无效的帐号ID", // 107
            "该用户已激活，请勿重复操作",// 108
            "无效的IMEI，SN或MAC",// 110
            "帐号已被disable.", // 111
            "设备注册在SDI系统中校验不合法", // 112
            "口令类型错误",// 113
            "无效的TGT", // 120
            "无效的realm", // 121
            "此服务不支持该realm",// 122
            "该服务无权访问",// 123
            "找不到与指定用户有关的缓存", // 124
            "在用户缓存中找不到指定的Ticket",// 125
            "Ticket值解析失败",// 126
            "在缓存中找不到收回无效Ticket的信息", // 127
            "ticket和realm不一致该Ticket不属于该安全域",// 131
            "无效的请求数据", // 135
            "无效的验证码（针对使用图形验证码的接口，如果客户端提交的验证码和图形中的不一致，服务端返回该错误短信校验码也返回此错误）", // 140
            "过期的链接(调用帐号激活和密码重置接口后，发至邮件中链接地址失效)",// 141
            "提交的密码找回答案错误",// 150
            "账号已锁定",// 151
            "需要使用验证码（在申请帐号时，如果服务端检测到异常行为，会返回该错误给客户端，客户端需要使用图形验证码）",// 160
            "pidpassword错误",// 161
            "bindpid无效",// 162
            "bindpid已被disable",// 163
            "非一键注册未设置密码用户",// 164
            "密码格式错误(密码的限制规则是:  4～20位字符，包括英文大小写字母、英文数字、减号和下划线)",// 170
            "已经校验",// 180
            "校验码错误或失效，针对手机账号对账号校验时可能产生",// 181
            "(针对短信注册，服务端不支持该运营商的号码)  尚未开通，请尝试其他方式注册",// 190
            "三方登录超时",// 191
            "三方帐号绑定出现错误,请重试！",// 193
            "联想账号已经绑定其它三方帐号",// 194
            "三方帐号已经绑定其它联想帐号",// 195
            "提交的数据格式错误，无法解析，请检查请求数据格式是否合法", // 200
            "提交的XML数据不符合XSD要求，请检查数据正确性", // 201
            "appkey无效",// 210
            "三方账号未绑定，三方用户名非联想账号",// 211
            "三方账号未绑定，三方用户名为联想账号",// 212
            "三方账号未绑定",// 213
            "三方账号未绑定，三方用户名为联想非信任域账号，需要手动绑定", // 214
            "accesstoken校验不合法", // 220
            "authcode校验不合法", // 221
            "tid 不合法", // 222
            "thirdName无效", // 230
            "绑定账号不符合规则", // 231
            "该接口已过时，服务端不再支持客户端应提示用户升级版本", // 404
            "无效的lpsst",// 530
            "Ticket和realm不一致",// 531
            "未提供lpsst信息",// 532
            "无效的lpsust",// 540
            "未提供lpsust信息",// 542
            "无效的跨安全服务票据", // 550
            "不符合应用的跨安全域服务票据强度要求", // 551
            "远程图片校验失败",// 560
            "用于Gateway使用silentlogin方式登录失败",// 605
            "无效的回调地址",// 606
            "无效的签名",// 607
            "无效的验证随机数",// 608
            "请求地址无效（用于Gateway和Proxy接口）",// 700
            "无权限获取对应realm的UST",// 701
            "用户授权拒绝"// 801
    };
    /**
     * Kept in ascending order, which matches the order of ERROR_USS_CODE and lets the static block
     * use SparseIntArray.append.
     */
    private static final int[] ERROR_CODE = {100, 101, 103, 104, 105, 106,
            107, 108, 110, 111, 112, 113, 120, 121, 122, 123, 124, 125, 126,
            127, 131, 135, 140, 141, 150, 151, 160, 161, 162, 163, 164, 170,
            180, 181, 190, 191, 193, 194, 195, 200, 201, 210, 211, 212, 213,
            214, 220, 221, 222, 230, 231, 404, 530, 531, 532, 540, 542, 550,
            551, 560, 605, 606, 607, 608, 700, 701, 801};
    /**
     * Keyed by lowercase codes with underscores ("uss_0101"); getErrorMessage only tests key
     * presence, while getLogError reads the message.
     */
    private static final HashMap ERROR_MAP = new HashMap();
    /**
     * Stores index + 1 rather than the index, because SparseIntArray.get returns 0 for a missing
     * key and the first entry would otherwise look absent.
     */
    private static final SparseIntArray ERROR_ARRAY = new SparseIntArray();
    static {
        // The loop bound comes from ERROR_CODE alone, so the two string arrays must be at least as
        // long or the class fails to initialise.
        for (int i = 0; i < ERROR_CODE.length; i++) {
            ERROR_MAP.put(ERROR_USS_CODE[i], ERROR_MSG[i]);
            ERROR_ARRAY.append(ERROR_CODE[i], i + 1);
        }
    }

    private ErrorUtil() {
    }

    /**
     * A null errorCode throws NullPointerException here, since only the numeric parse below is
     * inside a try.
     */
    public static int getErrorMessage(Context context, String errorCode,
            int defaultErrorMsg) {
        int msg;
        // Normalises to the map's key form, e.g. "USS-0101" becomes "uss_0101", which is then
        // found in ERROR_MAP.
        errorCode = errorCode.toLowerCase(Locale.US);
        errorCode = errorCode.replace("-", "_");
        if (ERROR_MAP.containsKey(errorCode)) {
            // For "uss_0101" this looks up the string resource "com_lenovo_lsf_error_uss_0101".
            msg = ResourceProxy.getResource(context, "string",
                    "com_lenovo_lsf_error_" + errorCode);
        } else {
            msg = defaultErrorMsg;
            try {
                // A numeric string is not checked against ERROR_ARRAY and only goes through
                // netError: "502" gives the network error string and "101" gives the default. A
                // non-numeric string such as "abc" throws NumberFormatException, which is
                // swallowed, so msg stays the default.
                msg = netError(context, Integer.parseInt(errorCode), msg);
            } catch (Exception e) {
            }
        }

        return msg;
    }

    public static int getErrorMessage(Context context, int errorCode,
            int defaultErrorMsg) {
        // Any known code maps to a value of 1 or more, so a result of 0 means the code is not in
        // the table.
        if (ERROR_ARRAY.get(errorCode) > 0) {
            // The name is built by prefixing "uss_0", e.g. 101 becomes "uss_0101" and 404 becomes
            // "uss_0404", matching the three-digit entries of ERROR_USS_CODE.
            return ResourceProxy.getResource(context, "string",
                    "com_lenovo_lsf_error_" + "uss_0" + errorCode);
        }
        return netError(context, errorCode, defaultErrorMsg);
    }

    private static int netError(Context context, int errorCode,
            int defaultErrorMsg) {
        // Covers 300 to 599 inclusive, e.g. 502 gives the network exception string and 600 gives
        // the default.
        if (errorCode >= 300 && errorCode < 600) {
            return ResourceProxy.getResource(context, "string",
                    "com_lenovo_lsf_error_net_exception");
        }
        return defaultErrorMsg;
    }

    // for log
    public static String getLogError(String errorCode) {
        // Uses the same normalisation as getErrorMessage but keeps the caller's spelling in the
        // output, e.g. "USS-0101" becomes "USS-0101-" followed by its message; an unknown code
        // produces "...-null".
        String key = errorCode.toLowerCase(Locale.US).replace("-", "_");
        return errorCode + "-" + ERROR_MAP.get(key);
    }

    // for log
    public static String getLogError(int errorCode) {
        // 101 becomes "uss_0101", so the output shows the lowercase uss form rather than the bare
        // number.
        return getLogError("uss_0" + errorCode);
    }
    
    public static int getVerifyCodeError(Context context, String errorCode) {
        // The default resource is resolved before the lookup, even when errorCode is found in the
        // table.
        return getErrorMessage(context, errorCode, ResourceProxy.getResource(
                context, "string", "com_lenovo_lsf_error_verifycode_exception"));
    }

    public static int getRegistError(Context context, String errorCode) {
        return getErrorMessage(context, errorCode, ResourceProxy.getResource(
                context, "string", "com_lenovo_lsf_error_regist_default"));
    }
}
