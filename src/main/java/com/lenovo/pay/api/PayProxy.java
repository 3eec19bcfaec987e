/*
 * Links the public API to the PayController that runs a payment. The static init, singleInit and
 * reInit methods mark init as called and, given a non-empty appID, request plugin info from the
 * pay service. A successful response fills the PluginInfo singleton and marks it loaded, and
 * reInit passes that flag to its caller. An instance created per pay screen parses the parameter
 * string, makes sure the user is logged in, and starts a PayController with itself as the result
 * callback. onPayResult then writes the outcome into the controller's activity result, and MD5 and
 * Sign produce lowercase hex digests.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.activity.PayController;
import com.lenovo.pay.mobile.plugin.PluginInfo;
import com.lenovo.pay.mobile.utils.Constants;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.ServiceProvider;
import com.lenovo.pay.service.message.request.PluginInfoRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.PluginResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class PayProxy implements IPayManager, IPayResultCallback
{

    /**
     * Shared by all instances; when it is false, startpay runs init instead of paying.
     */
    private static boolean mInitCalled = false;
    private static final String GAME_APPID = "lenovo.open.appid";
    protected static final int MODE_PRIVATE = 0;
    private static final String TAG_AND   = "&";
    private static final String TAG_EQUALS    = "=";
    private IPayResultCallback mIPayResultCallback;
    /**
     * Created in startpay; the forwarding methods check it for null because they can be called
     * before any payment has started.
     */
    PayController mPayActivity=null;
    
    public static void init(final Activity activity, final String appID)
    {
    	mInitCalled = true;
    	if(TextUtils.isEmpty(appID)){
			LogUtil.i("PayProxy", "open appID不能为空");
			return;
		}
    	AnalyticsHelper.init(activity);
        // Plugin info is requested here, and once that request answers, reInit requests it a
        // second time.
        getPayPluginInfo(activity, appID ,  new IAccountCallback() {

            @Override
            public void onCallBackForApp(int code, String username,
                    String userid) {
                PayProxy.reInit(activity, appID, new PluginInfoCallback() {
                    @Override
                    public void getPluginResult(boolean result) {

                    }
                });
            }
        });
        
    }
    
    public static void singleInit(final Activity activity, final String appID, final boolean promptUpgrade)
    {
    	mInitCalled = true;
    	if(TextUtils.isEmpty(appID)){
			LogUtil.i("PayProxy", "singleInit open appID不能为空");
			return;
		}
    	AnalyticsHelper.init(activity);
		getPayPluginInfo(activity, appID, new IAccountCallback() {

			@Override
			public void onCallBackForApp(int retCode, String message, String data) {
				PayProxy.reInit(activity, appID, new PluginInfoCallback() {

					@Override
					public void getPluginResult(boolean result) {

					}
				});
			}
		});

    }
    
    /**
     * Sends a plugin-info request with the appID, a BRAND_DEVICE string, and the local charger and
     * plugin version values. The callback receives code 0 on both success and failure, so callers
     * must read PluginInfo.isLoaded() to learn the outcome, and a failure leaves PluginInfo as it
     * was.
     */
    private static void getPayPluginInfo(final Activity activity, final String appID, final IAccountCallback callback){
    	PluginInfoRequest chargeRequest = new PluginInfoRequest();
    	chargeRequest.setAppId(appID);
    	LogUtil.i("paysdk", "getPayPluginInfo="+android.os.Build.BRAND+"_"+android.os.Build.DEVICE);
    	chargeRequest.setDeviceName(android.os.Build.BRAND+"_"+android.os.Build.DEVICE);
    	chargeRequest.setChargerVersionCode(Constants.LOCAL_CHARGER_VERSION_CODE);
    	chargeRequest.setPluginVersionCode(ToolUtils.getPluginVersionCode(activity));
    	chargeRequest.setPluginVersionName(ToolUtils.getPluginVersionName(activity));
    	PayServiceManager.getInstance().sendRequest(activity, chargeRequest, new IServiceListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(BaseResponse result) {
				// A response counts only when it is non-null with error code 0; only then is it
				// cast to PluginResponse.
				if(result != null && result.getErrorCode()==0){
					AnalyticsHelper.trackError("get_plugininfo", "ok", null);
					PluginResponse  response = (PluginResponse) result;
					PluginInfo.getInstance().setPackageName(response.getPackageName());
					PluginInfo.getInstance().setCategory(response.getCategory());
					PluginInfo.getInstance().setForceRealAuth(response.getForceRealAuth());
					PluginInfo.getInstance().setLoaded(true);
					callback.onCallBackForApp(0, "", "");
				}else {
					AnalyticsHelper.trackError("get_plugininfo", "fail", null);
					callback.onCallBackForApp(0, "", "");
				}
			}

			@Override
			public void finishProgressDialog() {
			}
		}
    			);
    }

    /**
     * Concatenates the string, key and extra data in that order and hashes the result, so
     * Sign("a","b","c") returns MD5("abc").
     */
    public String Sign(String signStr, String lgPrivateKey,
            String signExtraData) {
        return MD5(signStr + lgPrivateKey + signExtraData);
    }

    
    /**
     * Returns a 32-character lowercase hex digest, or an empty string when the MD5 algorithm
     * cannot be obtained.
     */
    public static String MD5(String inStr) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Only the low 8 bits of each char are kept: 'A' (0x41) stays 0x41, and U+0141 also
            // becomes 0x41.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // The mask turns the signed byte into 0 to 255 (-1 becomes 255, written ff), and
            // values below 16 get a leading zero, so 10 is written 0a and every byte fills two
            // digits.
            int val = md5Bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
    
   
	@Override
	public void startpay(Activity activity, String m_strParamUrl, Handler mHandler, IPayResultCallback callback){
		mIPayResultCallback = callback;
		// Without an earlier init, this call only starts init with the manifest appID and returns,
		// so no payment is made this time.
		if (!mInitCalled) {
			LogUtil.i("PayProxy", "init函数没有调用，请检查");
			init(activity, Utility.getLenovoMetaData(GAME_APPID, activity));
			return;
		}
		mPayActivity=new PayController();
		mPayActivity.activity=activity;
		// Null for a null or blank string, otherwise the decoded key/value map.
		Map requestParam = parseUrlParamToMap(m_strParamUrl);
		login(activity, requestParam, mHandler);
	}

	private void login(final Activity activity, final Map requestParam, final Handler mHandler){
		// When the user is not online, a quick login runs first and the controller starts in its
		// callback whatever code comes back; when online, it starts at once.
		if(LenovoIDApi.getStatus(activity) != LOGIN_STATUS.ONLINE){
			LenovoIDApi.getStDataByQuickLogin(activity, "pay.vendor.example", new IStDataListener() {
				
				@Override
				public void onGetStDataCompletedForApp(int code, String userName, String userid) {
						mPayActivity.init(activity,ServiceProvider.getService(),requestParam,mHandler,PayProxy.this);
				}
			}, true, null);
		}else{
			mPayActivity.init(activity,ServiceProvider.getService(),requestParam,mHandler,PayProxy.this);
		}
	}
   

    @Override
    public void onPayResult(int payResult, String signvalue, String resultInfo) {
    	LogUtil.e("PayProxyActivity", "onActivityResult()");
        // Both branches put the same two extras and set payResult as the activity result; only the
        // log lines differ.
        if (payResult == LenovoPayApi.PAY_SUCCESS) {
            
            LogUtil.e("PayProxy", "onActivityResult() signValue = " + signvalue);
            LogUtil.e("PayProxy",
                    "onActivityResult() resultInfo = " + resultInfo);
            LogUtil.e("PayProxy", "onActivityResult() Result = " + payResult);
            LogUtil.i("test", "==finished==setResult=PAY_SUCCESS=");
            Intent intent = new Intent();
            intent.putExtra("resultInfo", resultInfo);
            intent.putExtra("signvalue", signvalue);
            mPayActivity.activity.setResult(payResult, intent);
        } else {
            LogUtil.e("PayProxy", "onActivityResult Result = " + payResult);
            LogUtil.i("test", "==finished==setResult=PAY_not_SUCCESS=");
            Intent intent = new Intent();
            intent.putExtra("resultInfo", resultInfo);
            intent.putExtra("signvalue", signvalue);
            mPayActivity.activity.setResult(payResult, intent);
        }
	}
    
    /**
     * Parses the same way as PayManagerActivity's helper, but returns null, not an empty map, for
     * a null or blank string.
     */
    private Map parseUrlParamToMap(String url) {
		 Map map = new HashMap();
		 if(url == null || "".equals(url.trim())) return null;

		 String[] params = url.split(TAG_AND);
		 for (String s : params) {
			 if(!TextUtils.isEmpty(s)){
				String[] keyValue = s.split(TAG_EQUALS);
				 if(keyValue.length == 2){
					 try {
					    map.put(keyValue[0], URLDecoder.decode(keyValue[1], "utf-8") );
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				 }
			    }
		  }
		 return map;
	 }

		
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(mPayActivity!=null)mPayActivity.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(null==mPayActivity) return false;
		return mPayActivity.onKeyDown(keyCode,event);
	}

	@Override
	public void onDestroy() {
		// Destroying the host activity stops the controller through its onStop.
		if(null!=mPayActivity) mPayActivity.onStop();
	}
	
	/**
	 * Passes PluginInfo's loaded flag to pluginInfoResult; with an empty appID it returns without
	 * calling pluginInfoResult, so a pay() waiting on it goes no further.
	 */
	public static void reInit(final Activity activity, final String appID, final PluginInfoCallback pluginInfoResult){
		mInitCalled = true;
    	if(TextUtils.isEmpty(appID)){
			LogUtil.i("PayProxy", "reInit  open appID不能为空");
			return;
		}
    	AnalyticsHelper.init(activity);
    	getPayPluginInfo(activity, appID , new IAccountCallback() {
			
			@Override
			public void onCallBackForApp(int code, String userName, String userid) {
				pluginInfoResult.getPluginResult(PluginInfo.getInstance().isLoaded());
			}
		});
	}
	
}
