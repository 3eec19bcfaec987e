/*
 * Wraps the account server's HTTP endpoints as static calls for sign-in, renewal and st requests,
 * SMS registration, verification codes, account checks, game-centre links and identity checks.
 * Each call collects device facts from DeviceInfoUtil and lays them out as a flat String array of
 * alternating names and values. It then resolves a base URL, mostly ServerInfo's "uss" entry or
 * else the game-centre or pay host. RequestHelper sends the request, and the HttpResponse comes
 * back as a string code, an int status or a result object through the parser helpers. Failures
 * come back as values rather than exceptions: a network exception maps to a fixed code such as
 * "USS-0x0203" or -203, and most methods swallow any other exception and return whatever they had
 * so far. The "TgtData" secret read from UserDataManager feeds the renewal and st requests.
 */
package com.lenovo.lsf.lenovoid.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static and the class has no fields, so calls share no state inside the class.
 * Each public method waits for RequestHelper to hand back the response before returning, so each
 * one blocks for the length of its HTTP exchange.
 */
public class LenovoIdServerApi {
    
    private static String getAccountType(String username) {
        String accountType;
        if (username != null && username.contains("@")) {
            accountType = "email";
        } else {
            accountType = "msisdn";
        }
        return accountType;
    }
    
    /**
     * Requests login data for a username with a password, or with a one-key pass when isFastLogin
     * is set. On HTTP 200 it returns the parsed result, or "USS-0x0200" if that parse yields null.
     * Any other status returns the server's error result. A missing device id returns "USS-0x0201"
     * and a network exception returns "USS-0x0203". Any other exception returns null.
     */
    public static String getTgtData(Context context, String username,
            String password, boolean isFastLogin) {
        String result = null;
        try {
            String deviceid = DeviceInfoUtil.getDeviceId(context);
            // Checked before anything else, so no request is sent without a device id.
            if (deviceid == null) {
                return "USS-0x0201";
            }
            String usernameType = getAccountType(username);
            // The field carrying the password is named "onekpass" for fast login and "password"
            // otherwise, so this one array serves both endpoints; the username is not in it
            // because it travels in the query string.
            String[] requestParams = { "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "source",
                    DeviceInfoUtil.getSource(context),
                    "deviceidtype",
                    DeviceInfoUtil.getDeviceidType(context),
                    "deviceid", deviceid,
                    "devicecategory",
                    DeviceInfoUtil.getDeviceCategory(context),
                    "devicevendor",
                    DeviceInfoUtil.getDeviceVendor(context),
                    "devicefamily",
                    DeviceInfoUtil.getDeviceFamily(context),
                    "devicemodel",
                    DeviceInfoUtil.getDeviceModel(context),
                    "osversion",
                    DeviceInfoUtil.getOsVersion(context),
                    "osname", "Android",
                    isFastLogin ? "onekpass"
                            : "password", password,
                    "imsi",
                    DeviceInfoUtil.getSubscriberId(context) };
            // The base URL is looked up by the "uss" name on every call, so a change in ServerInfo
            // takes effect on the next request without any cached copy here.
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            String urlPath;
            // Both branches put the same account type and username into the query string; only the
            // path differs, get2 for fast login and get for a password.
            if (isFastLogin) {
                String[] getTgtReqestParams = { usernameType, username };
                urlPath = "authen/1.2/tgt/user/get2?"
                        + RequestHelper.buildQueryString(getTgtReqestParams);
            } else {
                String[] getTgtReqestParams = { usernameType, username };
                urlPath = "authen/1.2/tgt/user/get?"
                        + RequestHelper.buildQueryString(getTgtReqestParams);
            }
            HttpResponse response = null;
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            try {
                // Fast login goes through requestServerWithFallback, which is given the context,
                // while a password login calls requestServer without it; any fallback behaviour of
                // the former does not apply to password logins.
                if (isFastLogin) {
                    response = RequestHelper.requestServerWithFallback(context,
                            HttpMethod2.POST, serverUrl, urlPath,
                            requestParams, headerMap);
                } else {

                    response = RequestHelper.requestServer(HttpMethod2.POST,
                            serverUrl, urlPath, requestParams, headerMap);
                }
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getTgtData", e);
                return "USS-0x0203";
            }
            // Only status 200 is parsed as a result; any other status is turned into an error
            // string by RequestHelper, so the caller gets either a result or a code, never the raw
            // body.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseResult(response);
                if (result == null) {
                    result = "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        // Null here means an exception other than the network one was caught before result was
        // set.
        return result;
    }
    
    /**
     * Trades stCredential for login data: it is posted under passtype "lpsust" with realm realId
     * and the device details to authennoup/1.0/tgt/getbypass. Return values follow getTgtData,
     * except that a missing device id returns "USS-0201". Both the realm and the returned data are
     * written to the log.
     */
    public static String addAccountByToken(Context context, String realId,
            String stCredential) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-addAccountByToken-authTokenType :" + realId);
        String result = null;
        try {
            String deviceid = DeviceInfoUtil.getDeviceId(context);
            if (deviceid == null) {
                return "USS-0201";
            }
            String[] requestParams = { "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "source",
                    DeviceInfoUtil.getSource(context),
                    "deviceidtype",
                    DeviceInfoUtil.getDeviceidType(context),
                    "deviceid", deviceid,
                    "devicecategory",
                    DeviceInfoUtil.getDeviceCategory(context),
                    "devicevendor",
                    DeviceInfoUtil.getDeviceVendor(context),
                    "devicefamily",
                    DeviceInfoUtil.getDeviceFamily(context),
                    "devicemodel",
                    DeviceInfoUtil.getDeviceModel(context),
                    "imsi",
                    DeviceInfoUtil.getSubscriberId(context),
                    "passtype", "lpsust",
                    "passvalue", stCredential,
                    "realm", realId };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            String urlPath = "authennoup/1.0/tgt/getbypass";
            HttpResponse response = null;
            try {
                
                // No header map is passed here, unlike the other POST calls in this class.
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.POST, serverUrl, urlPath,
                        requestParams, null);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "addAccountByToken", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseResult(response);
                if (result == null) {
                    result = "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-addAccountByToken-retData :" + result);
        return result;
    }
    
    /**
     * Renews the "TgtData" secret stored for realUsername at authen/1.2/tgt/renew. If nothing is
     * stored under that name it returns "USS-0x0202" at once without a request, so the secret must
     * already be in UserDataManager. The response is read with parseTgtResult rather than
     * parseResult; otherwise return values match getTgtData.
     */
    public static String getNewTgtData(Context context, String realUsername) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-username :" + realUsername);
        String result = null;
        try {
            String tgtData = UserDataManager.getInstance().getSecret(context,
                    "TgtData", realUsername);
            if (tgtData == null) {
                return "USS-0x0202";
            }
            
            String lang = DeviceInfoUtil.getLanguage(context);
            // Unlike the login requests, renewal sends no device id or model, only source,
            // language and the stored secret.
            String[] requestParams = { "source",
                    DeviceInfoUtil.getSource(context),
                    "lang", lang,
                    "lpsutgt", tgtData };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            HttpResponse response = null;
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.POST, serverUrl,
                        "authen/1.2/tgt/renew", requestParams, headerMap);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getNewTgtData", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseTgtResult(response);
                if (result == null) {
                    result = "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-retData :" + result);
        return result;
    }
    
    /**
     * Fetches an st for realm realId with tgtData supplied by the caller, plus the calling app's
     * package name, signature and app name, by GET to authen/1.2/st/getbycredential. It returns
     * "USS-0x0202" for null tgtData and "USS-0x0203" on a network exception. A 200 response whose
     * parsed value Utility.isFailed rejects gives "USS-0x0200", any other status the server's
     * error result, and any other exception null.
     */
    public static String getStCredentialByServer(Context context,
            String realId, String username, String tgtData,
            String packagename, String packagesign, String appname) {
            LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-rid :" + realId + "  userName:" + username + "  packageName:" + packagename + "  packageSign:" + packagesign+ "  appName:" + appname);
        String result = null;
        try {
            // Checked here because this method, unlike getStData, takes tgtData from its caller
            // rather than from storage.
            if (tgtData == null) {
                return "USS-0x0202";
            }
            
            
            String[] requestParams = { "source",
                    DeviceInfoUtil.getSource(context),
                    "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "lpsutgt", tgtData,
                    "realm", realId,
                    "packagename", packagename,
                    "packagesign", packagesign,
                    "appname", appname };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            LogUtil.d("LenovoIdServerApi", "getbycredential realid = " + realId);
            HttpResponse response = null;
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.GET, serverUrl,
                        "authen/1.2/st/getbycredential", requestParams, null);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getStCredentialByServer", e);
                
                // A network failure is also reported to analytics as "lenovoid_getst" /
                // "getst_network_exception" with the exception message before the code is
                // returned.
                AnalyticsDataHelper.trackEventFail(
                        "lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseStResult(response);
                // Failure is judged by Utility.isFailed on the parsed string; returning at once
                // means the final log line runs only for the other outcomes.
                if (Utility.isFailed(result)) {
                    return "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-retData :" + result);
        return result;
    }
    
    /**
     * Requests the same st as getStCredentialByServer but without package details, at
     * authen/1.2/st/get, with rid sent as the realm. The secret comes from UserDataManager's
     * "TgtData" entry for username, so "USS-0x0202" also covers a user with nothing stored.
     */
    public static String getStData(Context context, String rid, String username) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStData-rid :" + rid + "  username:" + username);
        String result = null;
        try {
            String tgtData = UserDataManager.getInstance().getSecret(context,
                    "TgtData", username);
            if (tgtData == null) {
                return "USS-0x0202";
            }
            
            
            String[] requestParams = { "source",
                    DeviceInfoUtil.getSource(context),
                    "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "lpsutgt", tgtData,
                    "realm", rid };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            HttpResponse response = null;
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.GET, serverUrl,
                        "authen/1.2/st/get", requestParams, null);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getStData", e);
                
                AnalyticsDataHelper.trackEventFail(
                        "lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseStResult(response);
                if (Utility.isFailed(result)) {
                    return "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStData-retData :" + result);
        return result;
    }
    
    /**
     * Looks up the user behind the st lpsuSt in a realm by GET to verifyst/1.2/getuserinfo. It
     * never returns null: failures come back as an IdentityInfo whose error message holds
     * "USS-0x0203" for a network exception, the server's error code, or "USS-0x0200".
     */
    public static IdentityInfo getUserInfoByToken(Context context,
            String lpsuSt, String realm) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getUserInfoByToken");
        // Created first so that every failure path has an object to carry the error; on a 200
        // response the parser's object replaces it.
        IdentityInfo userInfo = new IdentityInfo();
        try {
            String[] requestParams = { "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "realm", realm,
                    "lpsust", lpsuSt };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            HttpResponse response = null;
            try {
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.GET, serverUrl,
                        "verifyst/1.2/getuserinfo", requestParams, null);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getUserInfoByToken", e);
                userInfo.setErrorMessage("USS-0x0203");
                return userInfo;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                userInfo = HttpJsonParser.parseIdentityInfo(response);
            } else {
                String errCode = HttpJsonParser.parseErrorCode(response);
                // When a non-200 response holds no readable error code, "USS-0x0200" is used
                // instead of an empty message.
                if (TextUtils.isEmpty(errCode)) {
                    userInfo.setErrorMessage("USS-0x0200");
                } else {
                    userInfo.setErrorMessage(errCode);
                }
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getUserInfoByToken-userinfo :" + userInfo);
        return userInfo;
    }

    /**
     * Ends a session by posting tgtData to authen/1.2/clientlogout. The result is -203 on a
     * network exception and RequestHelper.getStatusResult's value otherwise. It stays 0 if some
     * other exception is thrown before a status is read.
     */
    public static int logout(Context context, String realUsername,
            String tgtData) {
        int errorCode = 0;
        try {
            String[] requestParams = { "source",
                    DeviceInfoUtil.getSource(context),
                    "lang",
                    DeviceInfoUtil.getLanguage(context),
                    "lpsutgt", tgtData };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            HttpResponse response = null;
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.POST, serverUrl,
                        "authen/1.2/clientlogout", requestParams,
                        headerMap);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "logout", e);
                return -203;
            }
            errorCode = RequestHelper.getStatusResult(response);
        } catch (Exception e) {
        }
        return errorCode;
    }
    
// onekeyregister
    private static String getImsi(Context context) {
        String imsi0 = SMSUtility.getIMSI(context, 0); // 第一张卡
        String imsi1 = SMSUtility.getIMSI(context, 1); // 第二张卡
        String imsi = null;
        // Slot 0 wins whenever its value is non-empty; slot 1 is used only when slot 0 is empty,
        // and null comes back when both are empty, so an empty string is never returned.
        if (TextUtils.isEmpty(imsi0)) {
            if (TextUtils.isEmpty(imsi1)) {
                imsi = null;
            } else {
                imsi = imsi1;
            }
        } else {
            imsi = imsi0;
        }
        return imsi;
    }
    
    /**
     * Works out a SIM operator code from TelephonyManager's value, cleaned by parseOperatorCode
     * (which may fall back to the IMSI's first five characters) and trimmed. Only if that yields
     * null does it turn to android.provider.MultiSIMUtils by reflection and take the first five
     * characters of the slot 0, then the slot 1, subscriber id.
     */
    private static String getSimOperator2(Context context, String imsi) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        simOperator = parseOperatorCode(imsi, simOperator);
        if (simOperator != null) {
            simOperator = simOperator.trim();
        }
        // A value that is non-null but empty after trimming skips the reflection branch and is
        // returned as it is by the last line.
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        } else if (simOperator == null) {
            Object multiSimUtils = ReflectUtils.invokeClass(
                    "android.provider.MultiSIMUtils", "getDefault",
                    new Class[] { Context.class }, context);
            // A null from the reflective lookup ends the search with null.
            if (multiSimUtils == null) {
                return null;
            }
            String subsId1 = (String) ReflectUtils.invoke(multiSimUtils,
                    "getSubscriberId", new Class[] { int.class }, 0);
            // The id must be longer than five characters, so a five-character id is skipped;
            // "460011234567890" would give "46001".
            if ((subsId1 != null) && (subsId1.length() > 5)) {
                return subsId1.substring(0, 5);
            }
            String subsId2 = (String) ReflectUtils.invoke(multiSimUtils,
                    "getSubscriberId", new Class[] { int.class }, 1);
            if ((subsId2 != null) && (subsId2.length() > 5)) {
                return subsId2.substring(0, 5);
            }
        }
        return simOperator;
    }
    
    /**
     * Works out the network operator code the same way, TelephonyManager's value cleaned by
     * parseOperatorCode. When that is empty it falls back to getSimOperator2, so the value can
     * really be the SIM operator; the log line before and after the fallback shows which applied.
     */
    private static String getNetworkOperator2(Context context, String imsi) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        networkOperator = parseOperatorCode(imsi, networkOperator);
        String cases = "getNetworkOperator getSimOperator = ";
        LogUtil.d("LenovoIdServerApi", cases + networkOperator);
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = getSimOperator2(context, imsi);
            LogUtil.d("LenovoIdServerApi", cases + networkOperator);
            return networkOperator;
        } else {
            return networkOperator;
        }
    }
    
    /**
     * Reduces an operator code string to one code. A blank code falls back to the IMSI prefix. A
     * code without commas is returned as it is. In a comma list the first entry containing "46"
     * wins, then the second.
     */
    private static String parseOperatorCode(String imsi, String operatorCode) {
        String result = null;
        if ((operatorCode == null) || (operatorCode.trim().length() <= 0)) {
            // For a blank code the IMSI's first five characters are used, or null if the IMSI is
            // null or has five characters or fewer.
            result = (imsi == null || imsi.length() <= 5) ? null : imsi
                    .substring(0, 5);
        } else {
            // A code without a comma is returned untouched, not even trimmed; getSimOperator2
            // trims afterwards.
            if (!operatorCode.contains(",")) {
                return operatorCode;
            }
            String[] operatorCodes = operatorCode.split(",");
            if (operatorCodes.length > 0) {
                // Only the first two entries are checked; "31026,46001" gives "46001", while
                // "31026,31027" gives null because neither matches and result was never set.
                if (operatorCodes[0].contains("46")) {
                    return operatorCodes[0];
                }
                if (operatorCodes.length > 1 && operatorCodes[1].contains("46")) {
                    return operatorCodes[1];
                }
            } else if (imsi != null && imsi.length() > 5) {
                result = imsi.substring(0, 5);
            }
        }
        return result;
    }
    
    /**
     * Starts a one-key SMS registration at accounts/1.4/user/new/sms with device and operator data
     * and a freshly generated password. It returns null on a network exception, a 200 response
     * that cannot be parsed, or any other exception. A missing device id gives an SmsOneKeyInfo
     * holding "USS-0201" and any other status one holding the server's error result; otherwise the
     * parsed info is returned.
     */
    public static SmsOneKeyInfo getOneKeyRegisterData(Context context) {
        SmsOneKeyInfo oneKeyInfo = null;
        try {
            String deviceid = DeviceInfoUtil.getDeviceId(context);
            if (deviceid == null) {
                oneKeyInfo = new SmsOneKeyInfo();
                oneKeyInfo.setErrorMessage("USS-0201");
                return oneKeyInfo;
            }
            String imsi = getImsi(context);
            String simoperator = getSimOperator2(context, imsi);
            String networkoperator = getNetworkOperator2(context, imsi);
            String cases = "start imsi = ";
            LogUtil.d("LenovoIdServerApi", cases + imsi + "," + "simoperator = " + simoperator + "," + "networkoperator = " + networkoperator);
            // The network operator is replaced by the SIM operator when it is empty or null, or is
            // the text "null" or "00000".
            if (networkoperator == null || TextUtils.isEmpty(networkoperator)
                    || "null".equals(networkoperator)
                    || "00000".equals(networkoperator)) {
                LogUtil.d("LenovoIdServerApi", "use simoperator instead of networkoperator");
                networkoperator = simoperator;
            }
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String deviceType = DeviceInfoUtil.getDeviceidType(context);
            String deviceCatagory = DeviceInfoUtil.getDeviceCategory(context);
            String deviceVendor = DeviceInfoUtil.getDeviceVendor(context);
            String deviceFamily = DeviceInfoUtil.getDeviceFamily(context);
            String deviceModel = DeviceInfoUtil.getDeviceModel(context);
            String password = null;
            // nextInt(999999) gives 0 to 999998, and values below 100000 are raised by 100000, so
            // the password always has six digits; 42 becomes "100042" while 523417 stays "523417".
            Random random = new SecureRandom();
            int pass = random.nextInt(999999);
            if (pass < 100000) {
                password = String.valueOf((100000 + pass));
            } else {
                password = String.valueOf(pass);
            }
            // Type "1" here matches the type sent by getOneKeyRegisterResult.
            String[] requestParams = { "password", password,
                    "source", source,
                    "deviceidtype", deviceType,
                    "deviceid", deviceid,
                    "devicecategory", deviceCatagory,
                    "devicevendor", deviceVendor,
                    "devicefamily", deviceFamily,
                    "devicemodel", deviceModel,
                    "lang", lang,
                    "type",
                    "1",
                    "imsi", imsi,
                    "so", simoperator,
                    "no", networkoperator };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            HttpResponse response = null;
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.POST, serverUrl,
                        "accounts/1.4/user/new/sms", requestParams,
                        headerMap);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getOneKeyRegisterDataNew", e);
                return null;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                oneKeyInfo = HttpErrorParser.parseOneKeyInfo(response);
                if (oneKeyInfo == null) {
                    return null;
                }
                // The password generated above is attached to the parsed info so the caller
                // receives it together with the server's data.
                oneKeyInfo.setPassword(password);
            } else {
                String caseo = "imsi = ";
                // The IMSI and operator values are logged again on failure so they can be matched
                // with the server's error.
                LogUtil.d("LenovoIdServerApi", caseo + imsi + "," + "simoperator = " + simoperator + "," + "networkoperator = " + networkoperator);
                String result = RequestHelper.getErrorResult(response);
                oneKeyInfo = new SmsOneKeyInfo();
                oneKeyInfo.setErrorMessage(result);
            }
        } catch (Exception e) {
            return null;
        }
        return oneKeyInfo;
    }
    
    /**
     * Asks for the outcome of an SMS registration identified by k, with type "1", by POST to
     * accounts/1.4/user/q/sms. Returns parseOneKeyResult's string, "USS-0x0200" when that is null,
     * the server's error result for non-200 statuses, "USS-0x0203" on a network exception, and
     * null on any other exception.
     */
    public static String getOneKeyRegisterResult(Context context, String k) {
        String result = null;
        try {
            String[] requestParams = { "k", k,
                    "type", "1" };
            
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            HttpResponse response = null;
            try {
                
                response = RequestHelper.requestServerWithFallback(context,
                        HttpMethod2.POST, serverUrl,
                        "accounts/1.4/user/q/sms", requestParams,
                        headerMap);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "getOneKeyRegisterResultNew", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                result = HttpErrorParser.parseOneKeyResult(response);
                if (result == null) {
                    return "USS-0x0200";
                }
            } else {
                result = RequestHelper.getErrorResult(response);
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Changes a password using a verify code by GET to accounts/1.5/mpwd, with the realm fixed to
     * "pay.vendor.example" and the source taken from getNewSource rather than getSource. Returns
     * "" when the request throws a network exception; otherwise the string
     * RequestHelper.parseMessageErrorCode reads from the response.
     */
    public static String modifyPassword(Context context, String username,
            int phoneType, String verifyCode, String newPassword,
            String realm) {
        String result = "";
        try {
            String usernameType = getAccountType(username);
            
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getNewSource(context);
            String deviceType = DeviceInfoUtil.getDeviceidType(context);
            String osVersion = DeviceInfoUtil.getOsVersion(context);
            
            String[] registerRequestParams = { "username", username,
                    "realm", "pay.vendor.example", "source", source,
                    "verifycode", verifyCode, "newpassword", newPassword };
            String serverUrl = ServerInfo.getServerUrl(context,
                    "uss");
            
            java.util.Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "application/x-www-form-urlencoded");
            HttpResponse response = null;
            try {
                response = RequestHelper.requestServer(HttpMethod2.GET,
                        serverUrl, "accounts/1.5/mpwd", registerRequestParams,
                        headerMap);
            } catch (HttpHelperException e) {
                LogUtil.e("LenovoIdServerApi", "modifyPassword", e);
                return result;
            }
            // The error code is read from any response whatever its HTTP status, so success and
            // failure are both told apart by this string alone.
            result = RequestHelper.parseMessageErrorCode(response);
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Asks the server to send a registration code to account as phone type 1, by POST to
     * accounts/1.4/sendVerifyCode. account must not be null, as startsWith is called on it
     * directly. A network exception gives VerifyCodeResult.DEFAULT.
     */
    public static VerifyCodeResult getRegisterVerifyCode(Context context,
            String account) {

        int phoneType = 1;
        String areacode = "";
        
        // A leading "+" is read as a three-character area code: "+86" followed by digits gives
        // areacode "+86" and the digits as the account. The split is always after three
        // characters, whatever the code's length.
        if (account.startsWith("+")) {
            areacode = account.substring(0, 3);
            account = account.substring(3, account.length());
        }
        String usernameType = getAccountType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String[] registerVerifyRequestParams = { "type",
                String.valueOf(phoneType), "lang", lang, "areacode", areacode };
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        String urlPath = "accounts/1.4/sendVerifyCode?"
                + RequestHelper.buildQueryString(new String[] { usernameType,
                        account });
        
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        HttpResponse response = null;
        try {
            
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl, urlPath,
                    registerVerifyRequestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "getRegistByPhoneVC", e);
            return VerifyCodeResult.DEFAULT;
        }
        // If the body gives no code, the HTTP status as text is used instead, so a 500 becomes
        // "500", and VerifyCodeResult.fromCode maps either form.
        String messageErrorCode = HttpErrorParser.parseSendCodeResult(response);
        int statusCode = response.getStatusLine().getStatusCode();
        if(android.text.TextUtils.isEmpty(messageErrorCode)) {
            messageErrorCode = Integer.toString(statusCode);
        }
        return VerifyCodeResult.fromCode(messageErrorCode);
    }
    
    /**
     * Sends an SMS code by GET to accounts/1.5/sendSmsCode, with a parameter set chosen by
     * phoneType. Returns RequestHelper.parseMessageResultCode's string, or "" on a network
     * exception.
     */
    public static String getVerifyCode(Context context,
            String account, int phoneType, String areacode, String tgtData) {
        String usernameType = getAccountType(account);
        String lang = DeviceInfoUtil.getLanguage(context);
        String[] registerVerifyRequestParams = null;

        // Types 4 and 5 also send tgtData as lpsutgt, type 2 sends a signed request carrying the
        // phone number, and every other type sends only type, lang and areacode. The account
        // appears only in the type 2 parameters.
        if (phoneType == 5
                || phoneType == 4) {
            registerVerifyRequestParams = new String[] { "type",
                    String.valueOf(phoneType), "lang", lang, "areacode", areacode, "lpsutgt", tgtData };
         } else if (phoneType == 2) {
            String realm = "pay.vendor.example";
            String source = DeviceInfoUtil.getNewSource(context);
            String type = String.valueOf(phoneType);
            String secKey = "YOUR_SIGN_KEY";
            // The sign is SHA-256 over key, account, realm, source and type joined in that order,
            // hex-encoded in lowercase; changing any part or the order changes the sign.
            String groupNodes = secKey + account + realm + source + type;
            String sign = new String(Hex.encodeHex(DigestUtils.sha256(groupNodes)));
            registerVerifyRequestParams = new String[] { "phone", account, "lang",
                    lang, "realm", realm, "source", source, "type", type,
                    "sign", sign };
        } else {
            registerVerifyRequestParams = new String[] { "type",
                    String.valueOf(phoneType), "lang", lang, "areacode", areacode };
        }
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        HttpResponse response = null;
        try {
            
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.GET, serverUrl,
                    "accounts/1.5/sendSmsCode",
                    registerVerifyRequestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "getVerifyCode", e);
            return "";
        }
        return RequestHelper.parseMessageResultCode(response);
    }
    
    /**
     * Checks a code the user entered, by POST to accounts/1.4/verifySendCode with the account type
     * and account in the query string. Returns -203 on a network exception, otherwise
     * RequestHelper.getStatusResult's value.
     */
    public static int validVerifyCode(Context context, String account,
            int phoneType, String code, String areacode) {
        String usernameType = getAccountType(account);
        String[] registerVerifyRequestParams = { "type",
                String.valueOf(phoneType), "code", code, "areacode", areacode };
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        String urlPath = "accounts/1.4/verifySendCode?"
                + RequestHelper.buildQueryString(new String[] { usernameType,
                        account });
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        HttpResponse response = null;
        try {
            
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl, urlPath,
                    registerVerifyRequestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "ValidVerifyCode", e);
            return -203;
        }
        return RequestHelper.getStatusResult(response);
    }
    
    /**
     * Logs in with an SMS code, which is sent under the name "code", at accounts/1.4/regLogin.
     * Return values follow getTgtData. Unlike that method there is no outer catch, so exceptions
     * other than the network one reach the caller.
     */
    public static String regLogin(Context context, String account,
            String password, String areacode) {
        String result = null;
        // The first three characters are dropped after a leading "+", as in getRegisterVerifyCode,
        // but the area code sent is the areacode argument, not those characters.
        if (account.startsWith("+")) {
            account = account.substring(3, account.length());
        }
        String deviceid = DeviceInfoUtil.getDeviceId(context);
        if (deviceid == null) {
            return "USS-0x0201";
        }
        String usernameType = getAccountType(account);
        String[] getTgtReqestParams = { "lang",
                DeviceInfoUtil.getLanguage(context),
                "code", password,
                "source", DeviceInfoUtil.getSource(context),
                "deviceidtype",
                DeviceInfoUtil.getDeviceidType(context),
                "deviceid", deviceid,
                "devicecategory",
                DeviceInfoUtil.getDeviceCategory(context),
                "devicevendor",
                DeviceInfoUtil.getDeviceVendor(context),
                "devicefamily",
                DeviceInfoUtil.getDeviceFamily(context),
                "devicemodel",
                DeviceInfoUtil.getDeviceModel(context),
                "osversion",
                DeviceInfoUtil.getOsVersion(context),
                "imsi",
                DeviceInfoUtil.getSubscriberId(context),
                "areacode", areacode };
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        String urlPath = "accounts/1.4/regLogin?"
                + RequestHelper.buildQueryString(new String[] { usernameType,
                        account });
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        HttpResponse response = null;
        try {
            
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl, urlPath,
                    getTgtReqestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "regLogin", e);
            return "USS-0x0203";
        }
        if (response.getStatusLine().getStatusCode() == 200) {
            result = HttpErrorParser.parseResult(response);
            if (result == null) {
                result = "USS-0x0200";
            }
        } else {
            result = RequestHelper.getErrorResult(response);
            LogUtil.d("LenovoIdServerApi", "regLogin failed: " + result);
        }
        return result;
    }
    
    /**
     * Checks whether a username can be used by asking accounts/1.4/getUid about it. Only a parsed
     * status of 103 gives true; any other status, or a network exception, gives false.
     */
    public static boolean isAccountCanUse(Context context, String username) {
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        String urlPath = "accounts/1.4/getUid?"
                + RequestHelper.buildQueryString(new String[] {
                        getAccountType(username), username });
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            
            HttpResponse resp = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl, urlPath, null,
                    headerMap);
            int status = HttpJsonParser.parseStatusError(resp);
            if (status == 103) {
                LogUtil.d("LenovoIdServerApi", "isAccountCanUse:can use this account = " + username);
                return true;
            }
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "isAccountUsed", e);
        }
        return false;
    }
    
    /**
     * Sends the same request as isAccountCanUse but returns the raw status from
     * HttpJsonParser.parseStatusError, leaving its meaning to the caller. A network exception
     * gives -203.
     */
    public static int isAccountExist(Context context, String username) {
        String serverUrl = ServerInfo.getServerUrl(context,
                "uss");
        String urlPath = "accounts/1.4/getUid?"
                + RequestHelper.buildQueryString(new String[] {
                        getAccountType(username), username });
        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            
            HttpResponse resp = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl, urlPath, null,
                    headerMap);
            int exist = HttpJsonParser.parseStatusError(resp);
            LogUtil.d("LenovoIdServerApi", "isAccountExist exist = " + exist);
            
            return exist;
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "isAccountExist", e);
        }
        return -203;
    }

    /**
     * Asks the game centre about app links for packagename in realm realid by GET to
     * game_sdk!getAppLink.action, sending sgid as token and uid as openAppId.
     * HttpJsonParser.parseGameCenterInfo reads the response together with appsPackageNames and its
     * verdict is returned; a network exception gives false.
     */
    public static boolean checkGameCenterAppLink(Context context,
            String realid, String packagename, List appsPackageNames,
            String sgid, String uid) {
        String lastTime = UserDataManager.getInstance().readCachedValue(context, "gamecenter_lasttime");
        String gameCenterUrl = "https://games.vendor.example/business/";
        // The manifest meta-data "lenovo.gamecenter.url" names another game-centre host.
        String gameCenterSetting = Utility.getLenovoMetaData("lenovo.gamecenter.url", context);
        if (gameCenterSetting != null) {
            gameCenterUrl = gameCenterSetting;
        }
        // When no "gamecenter_lasttime" value is cached, "0" is sent as lastTime.
        String[] requestParams = { "pn",
                packagename, "realm",
                realid, "lastTime",
                lastTime == null ? "0" : lastTime, "token",
                sgid, "openAppId", uid };
        LogUtil.d("LenovoIdServerApi", "getGameCenterUrl=" + gameCenterUrl);
        
        HttpResponse response = null;

        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.GET, gameCenterUrl,
                    "game_sdk!getAppLink.action", requestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "getGameCenterUrl", e);
            e.printStackTrace();
            return false;
        }
        boolean isOk = HttpJsonParser.parseGameCenterInfo(response, appsPackageNames);
        if (isOk) {
            String value = Long.toString(Utility.getUTCCurrentSeconds());
            UserDataManager.getInstance().clearCachedValue(context, value);
        }
        return isOk;
    }
    
    /**
     * Fetches configuration for userID from the base URL that getServerUrl picks, posting
     * c=getVerifiedConf to mobile_charge_for_game_center.xhtml. It returns two strings: "0" and ""
     * on a network exception, otherwise "1" and the raw body.
     */
    public static String[] requestRealAuthInfo(Context context, String userID) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi--requestRealAuthInfo :" + userID);
        String[] requestParams = { "c", "getVerifiedConf", "userID", userID };

        String serverUrl = getServerUrl(context);
        HttpResponse response = null;

        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl,
                    "mobile_charge_for_game_center.xhtml", requestParams,
                    headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "checkRealAuthBySDK=", e);
            return new String[] { "0", "" };
        }
        return handleRealAuthInfoResponse(response);
    }

    /**
     * The first element is "1" for any response, whatever its status, because the body is returned
     * without being checked; a body that cannot be read leaves "" as the second element.
     */
    private static String[] handleRealAuthInfoResponse(HttpResponse response) {
        String result = "";
        try {
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("LenovoIdServerApi", "handleRequestRealAuthInfoResponse : "
                + result);
        return new String[] { "1", result };
    }
    
    /**
     * Queries identity-check status for st and realId at mobile_query_real_identify.xhtml on the
     * base URL from getServerUrl. Returns {"3", ""} on a network exception, otherwise whatever
     * RequestHelper.parseVerifyResult makes of the response.
     */
    public static String[] checkRealAuthBySDK(Context context, String st,
            String realId) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi--checkRealAuthBySDK :" + realId);
        String[] requestParams = { "st", st, "realm", realId };

        String serverUrl = getServerUrl(context);
        HttpResponse response = null;

        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl,
                    "mobile_query_real_identify.xhtml", requestParams, headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("LenovoIdServerApi", "checkRealAuthBySDK.HttpUtilException=", e);
            return new String[] { "3", "" };
        }
        return RequestHelper.parseVerifyResult(response);
    }
    
    /**
     * Submits an ID number and name with st and realm to mobile_verify_real_identity.xhtml on the
     * base URL from getServerUrl. Returns the three strings {"00", "0", "0"} on a network
     * exception, otherwise RequestHelper.parseRealAuthResult's array.
     */
    public static String[] checkRealAuth(Context context,
            String st, String realId, String idNumber, String realName) {
        String[] requestParams = { "st", st, "idnumber", idNumber, "realname",
                realName, "realm", realId };
        String serverUrl = getServerUrl(context);

        HttpResponse response = null;

        java.util.Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type",
                "application/x-www-form-urlencoded");
        try {
            response = RequestHelper.requestServerWithFallback(context,
                    HttpMethod2.POST, serverUrl,
                    "mobile_verify_real_identity.xhtml", requestParams,
                    headerMap);
        } catch (HttpHelperException e) {
            LogUtil.d("realauth", "checkRealAuth=", e);
            return new String[] { "00", "0", "0" };
        }
        LogUtil.d("realauth", "response=" + response.toString());
        return RequestHelper.parseRealAuthResult(response);
    }
    
    /**
     * Picks the base URL from the first line of files/lds.cfg inside another app's data directory,
     * unless the manifest meta-data "lenovo.id.url" names it.
     * A missing app or file, a read error, or an unrecognised line all give the default. Matching
     * ignores case, and both the http and https form of a line map to the https form.
     */
    public static String getServerUrl(Context context) {
        // The manifest value is checked first and returned as it is, without the case matching or
        // https mapping applied to the file's line.
        String idUrl = Utility.getLenovoMetaData("lenovo.id.url", context);
        if (idUrl != null) {
            return idUrl;
        }
        BufferedReader reader = null;
        try {
            // getApplicationInfo throws NameNotFoundException when that package is not installed,
            // which the catch below turns into the default URL.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(
                            "com.lenovo.ChangePayServerAddress",
                            PackageManager.GET_META_DATA);
            String path = info.dataDir + "/files/lds.cfg";
            File serverConfigFile = new File(path);
            if (!serverConfigFile.exists()) {
                return "https://id.vendor.example/";
            }
            reader = new BufferedReader(new FileReader(serverConfigFile));
            // Only the first line is read; an empty file gives null, which matches no branch and
            // so gives the default.
            String serverType = reader.readLine();
            if ("http://pay.vendor.example/".equalsIgnoreCase(serverType)
                    || "https://pay.vendor.example/".equalsIgnoreCase(serverType)) {
                return "https://pay.vendor.example/";
            } else if ("http://idtest.vendor.example/".equalsIgnoreCase(serverType)
                    || "https://idtest.vendor.example/".equalsIgnoreCase(serverType)) {
                return "https://idtest.vendor.example/";
            } else {
                return "https://id.vendor.example/";
            }
        } catch (Exception e) {
            return "https://id.vendor.example/";
        } finally {
            // The finally block closes the reader on every return made after it was opened,
            // including those inside the branches, and a failing close is ignored so it cannot
            // replace the URL already chosen.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
