/*
 * Builds and sends form-encoded POST requests for ad lists, ad events, virtual-coin exchange and
 * activation-code binding, and chooses the base URL they all go to. Signed requests put their
 * parameters in a TreeMap so they are sorted by name, join them as name=value pairs with '&',
 * append a key string, hash the result, append the key again and hash once more. The resulting
 * sign is sent alongside the plain parameters. The two ad fetches and sendAdvertiseEvent make
 * their request on the calling thread. The coin and activation calls hand their parameters to an
 * AsyncTask, which reports through an OnAuthenListener.
 */
package com.lenovo.pop.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.parser.HttpException;
import com.lenovo.pop.parser.HttpJsonParser;
import com.lenovo.pop.parser.HttpMethod;
import com.lenovo.pop.parser.HttpUtil;
import com.lenovo.pop.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;

public class AdvertiseServerApi {

    /**
     * Returns null when the request throws HttpException; otherwise it returns whatever
     * parseAdvertiseInfo yields, which may also be null.
     */
    public static AdList fetchAdvertiseInfo(Context context, String appid, String adwordid, String userId, String version) {
        AdList mAdList = null;
        String screentype = "0";
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo start!");
        // A non-Activity context keeps "0"; for an Activity the value is its requested orientation
        // constant, for example 0 for SCREEN_ORIENTATION_LANDSCAPE and 1 for
        // SCREEN_ORIENTATION_PORTRAIT.
        if (context instanceof Activity) {
            screentype = String.valueOf(((Activity) context).getRequestedOrientation());
        }
        // 0 = landscape,1 = prot
        Map<String, String> params_alpha = new TreeMap<String, String>();
        params_alpha.put("appid", appid);
        params_alpha.put("adwordtype", "1");
        params_alpha.put("adwordid", adwordid);
        params_alpha.put("screentype", screentype);
        params_alpha.put("version", version);
        // userid joins the signed string only when present, which matches the choice between
        // params and params_noid below, so the signed set always equals the sent set minus sign.
        if (!TextUtils.isEmpty(userId)) {
            params_alpha.put("userid", userId);
        }

        String original = "";
        try {
            // The TreeMap orders keys as adwordid, adwordtype, appid, screentype, userid, version,
            // giving for example "adwordid=X&adwordtype=1&appid=A&screentype=0&version=V&" when
            // there is no userid.
            for (Map.Entry<String, String> entry : params_alpha.entrySet()) {
                original += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception exception) {
        }
        // Drops the trailing '&' the loop leaves after the last pair.
        original = original.substring(0, original.length() - 1);
        original = original + "<SDK_SIGN_KEY>";
        // The final value is hash(hash(pairs + key) + key).
        String sign = HashUtil.hash(original);
        sign = sign + "<SDK_SIGN_KEY>";
        sign = HashUtil.hash(sign);
        // The send arrays list names and values alternately in their own fixed order; only the
        // signed string depends on the sorted order.
        String[] params = new String[]{"appid", appid, "adwordtype", "1", "adwordid",
                adwordid, "screentype", screentype, "version", version,
                "userid", userId, "sign", sign};
        String[] params_noid = new String[]{"appid", appid, "adwordtype", "1", "adwordid",
                adwordid, "screentype", screentype, "version", version,
                "sign", sign};
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo requestRetryHttp!");
        HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            String url = getServerAddress(context);
            response = HttpUtil.requestRetryHttp(context, HttpMethod.POST, url,
                    "mobile_adword.xhtml", TextUtils.isEmpty(userId) ? params_noid : params, headers);
        } catch (HttpException e) {
            /* return null if failed. */
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo request exception" + e);
            return mAdList;
        }
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo parseAdvertiseInfo!");
        mAdList = HttpJsonParser.parseAdvertiseInfo(context, response);
        if (mAdList != null) {
            // Logs the list size, or an empty string when the list field is null.
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo getinfo="+(mAdList.adList != null ? mAdList.adList.size() : ""));
        }
        return mAdList;

    }

    /**
     * Same signing and request as fetchAdvertiseInfo, but with the fixed adwordid "1-2-6" and
     * extra device fields.
     */
    public static AdList fetchRichTextAdvertiseInfo(Context context, String appid,String userId, String version) {
        AdList mAdList = null;
        String screentype = "0";
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext start");
        if (context instanceof Activity) {
            screentype = String.valueOf(((Activity) context).getRequestedOrientation());
        }
        // 0 = landscape,1 = prot
        String adwordid = "1-2-6";
        Map<String, String> params_alpha = new TreeMap<String, String>();
        params_alpha.put("appid", appid);
        params_alpha.put("adwordtype", "1");
        params_alpha.put("adwordid", adwordid);
        params_alpha.put("screentype", screentype);
        params_alpha.put("version", version);
        if (!TextUtils.isEmpty(userId)) {
            params_alpha.put("userid", userId);
        }

        String original = "";
        try {
            for (Map.Entry<String, String> entry : params_alpha.entrySet()) {
                original += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception exception) {
        }
        original = original.substring(0, original.length() - 1);
        original = original + "<SDK_SIGN_KEY>";
        String sign = HashUtil.hash(original);
        sign = sign + "<SDK_SIGN_KEY>";
        sign = HashUtil.hash(sign);
        // IMEI, device model, brand, OS version and the SDK version string are appended after sign
        // and are absent from params_alpha, so they are not covered by the signature.
        String[] params = new String[]{"appid", appid, "adwordtype", "1", "adwordid",
                adwordid, "screentype", screentype, "version", version,
                "userid", userId, "sign", sign,"imei", DeviceInfoUtil.getImeiAddr(context),"devicemodel",DeviceInfoUtil.getDeviceModelUTF(context),
                "devicebrand",DeviceInfoUtil.getDeviceBrandUTF(context),"systemversion",DeviceInfoUtil.getOsVersion(context),"sdkversion", "V2.6.9.1"};
        String[] params_noid = new String[]{"appid", appid, "adwordtype", "1", "adwordid",
                adwordid, "screentype", screentype, "version", version,
                "sign", sign,"imei", DeviceInfoUtil.getImeiAddr(context),"devicemodel",DeviceInfoUtil.getDeviceModelUTF(context),"devicebrand",
                DeviceInfoUtil.getDeviceBrandUTF(context),"systemversion",DeviceInfoUtil.getOsVersion(context),"sdkversion", "V2.6.9.1"};
        HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Logs every parameter, including the sign and device fields, before sending.
            for (int i = 0; i < params.length; i++) {
                LogUtil.d("LenovoAdvertiseServerApi", "richtext HttpUtil.params： index = " + i + 
                        " param = " + params[i] );
            }
            String url = getServerAddress(context);
            response = HttpUtil.requestRetryHttp(context, HttpMethod.POST, url,
                    "mobile_adword.xhtml", TextUtils.isEmpty(userId) ? params_noid : params, headers);
        } catch (HttpException e) {
            /* return null if failed. */
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext request exception" + e);
            return mAdList;
        }
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo parseAdvertiseInfo richtext!");
        mAdList = HttpJsonParser.parseAdvertiseInfo(context, response);
        if (mAdList != null) {
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext getinfo="+(mAdList.adList != null ? mAdList.adList.size() : ""));
            for(AdvertiseInfo mInfo : (List<AdvertiseInfo>) mAdList.adList){
            	// Only entries with a non-null id are logged; null entries are skipped.
            	if(mInfo != null && mInfo.getId() != null){
            	    LogUtil.d("LenovoAdvertiseServerApi", "AdvertiseInfo richtext info : id = " + mInfo.getId() + " html = " + mInfo.getContent());
            	}
            }
        } else {
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext getinfo= null");
        }
        return mAdList;
    }

    /**
     * Sends an unsigned report; the response is only logged, and an HttpException is logged and
     * swallowed, so the caller gets no result either way.
     */
    public static void sendAdvertiseEvent(Context context,  String type, String noticeWordId) {
        LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event start");
        String[] params = new String[]{"type", type, "noticeWordId", noticeWordId};
        HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            for (int i = 0; i < params.length; i++) {
                LogUtil.d("LenovoAdvertiseServerApi", "HttpUtil.params： index = " + i + 
                        " param = " + params[i] );
            }
            String url = getServerAddress(context);
            response = HttpUtil.requestRetryHttp(context, HttpMethod.POST, url,
                    "mobile_adword_one.xhtml", params, headers);
            LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event response"+response);
        } catch (HttpException e) {
            /* return null if failed. */
            LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event request exception" + e);
        }
    }
    public static void changeVcoin(Context context, String appid, String authName, String appAdwordId,String vbActivityId, OnAuthenListener onAuthenListener){
    	// All four values are signed, sorted as appAdwordId, appid, authName, vbActivityId.
    	Map<String, String> params_alpha = new TreeMap<String, String>();
    	params_alpha.put("appid", appid);
    	params_alpha.put("authName", authName);
    	params_alpha.put("appAdwordId", appAdwordId);
    	params_alpha.put("vbActivityId", vbActivityId);
        String original = "";
        try {
            for (Map.Entry<String, String> entry : params_alpha.entrySet()) {
                original += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception exception) {
        }
        original = original.substring(0, original.length() - 1);
        String api_alpha ="";
        // The signing suffix depends on the base URL: only the default address selects the first
        // value, while the cashier or test address, or a meta-data URL, selects the second.
        if("http://server.example/".equals(getServerAddress(context))){
        	api_alpha = "<MOBILE_SIGN_KEY>";
        }else{
        	api_alpha = "<SDK_SIGN_KEY>";
        }
        original = original + api_alpha;
        String sign = HashUtil.hash(original);
        sign = sign + api_alpha;
        sign = HashUtil.hash(sign);
        // The send order here is authName, appid, appAdwordId, vbActivityId, then sign,
        // independent of the sorted signing order.
        String[] params = new String[]{"authName", authName, "appid",appid,
                "appAdwordId", appAdwordId, "vbActivityId", vbActivityId,"sign",sign};
        LogUtil.d("LenovoAdvertiseServerApi","changeVcoin params：authName=" + authName + ",appid=" + appid + 
        		",appAdwordId=" + appAdwordId + ",vbActivityId=" + vbActivityId+ ",sign=" + sign);
        // Returns at once; ChangeVcoinTask performs the request and calls onAuthenListener on the
        // UI thread.
        new ChangeVcoinTask(context, onAuthenListener).execute(params);
    }
    
    /**
     * Picks the base URL. If the package com.lenovo.ChangePayServerAddress is installed and its
     * files/lds.cfg exists, the first line of that file selects one of two alternate addresses.
     * The manifest meta-data "lenovo.pop.url", when set, is used instead of all of them.
     */
    public static String getServerAddress(Context context) {
        String configured = Utility.getLenovoMetaData("lenovo.pop.url", context);
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        BufferedReader mBr = null;
        String serverAddress = null;
        try {
            // When the package is absent, getApplicationInfo throws NameNotFoundException and the
            // catch falls back to the default address.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    "com.lenovo.ChangePayServerAddress", PackageManager.GET_META_DATA);
            // The file is looked up inside that package's own data directory.
            String mFilePath = applicationInfo.dataDir + "/files/" + "lds.cfg";
            File path = new File(mFilePath);
            if (!path.exists()) {
                serverAddress = "http://server.example/";
            } else {
                mBr = new BufferedReader(new FileReader(path));
                // Matching ignores case, and a match returns the constant's own spelling; any
                // other first line, or an empty file where readLine returns null, yields the
                // default address.
                serverAddress = mBr.readLine();
                if ("http://cashier.example/".equalsIgnoreCase(serverAddress)){
                	serverAddress = "http://cashier.example/";
                }else if ("http://test.example/test/".equalsIgnoreCase(serverAddress)){
                    serverAddress = "http://test.example/test/";
                }else{
                	serverAddress = "http://server.example/";
                }
            }
        } catch (Exception e) {
        	serverAddress = "http://server.example/";
        }finally{
        	try {
        		// mBr is still null when no file was opened, and the surrounding catch absorbs
        		// that case.
        		mBr.close();
        	} catch (Exception e) {
        	}
        }
        return serverAddress;
    }
    
    /**
     * Signs only authName and appAdwordId with the fixed suffix, regardless of which base URL is
     * in use.
     */
    public static void bindActivationCode(Context context, final String appid, final String authName, final String appAdwordId, final OnAuthenListener listener){
    	Map<String, String> params_alpha = new TreeMap<String, String>();
    	params_alpha.put("authName", authName);
    	params_alpha.put("appAdwordId", appAdwordId);
        String original = "";
        try {
            for (Map.Entry<String, String> entry : params_alpha.entrySet()) {
                original += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception exception) {
        }
        // For example, this gives "appAdwordId=B&authName=A" before the suffix is appended.
        original = original.substring(0, original.length() - 1);
        String api_alpha ="";
        api_alpha = "<SDK_SIGN_KEY>";
        original = original + api_alpha;
        String sign = HashUtil.hash(original);
        sign = sign + api_alpha;
        sign = HashUtil.hash(sign);
        String[] params = new String[]{"authName", authName, "appAdwordId", appAdwordId,"sign",sign};
        // Returns immediately; ActivationCodeTask posts the request and calls listener.onFinished
        // on the UI thread.
        new ActivationCodeTask(context, listener).execute(params);
    }
    
}
