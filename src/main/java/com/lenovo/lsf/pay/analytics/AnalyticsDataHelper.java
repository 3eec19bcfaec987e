/*
 * Reports usage and payment events to the analytics tracker through static methods that share
 * static state. initAnalyticsTracker starts the tracker once, reads the app id and channel from
 * app metadata, and fetches the account id in a background task. When that task returns it posts
 * MESSAGE_INIT, and newHandler then sends a single Init event carrying device ids and sets
 * isInitialized. Each tracking method that works with a parameter map sends its event twice: first
 * with SDK identity fields plus the event's own values, then with a fixed set of app identity
 * fields. Events sent before the account id arrives record it as an empty string.
 */
package com.lenovo.lsf.pay.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.mobile.utils.ToolUtils;

public class AnalyticsDataHelper {

	/**
	 * Context saved by initAnalyticsTracker. The Init handler and the account-id task both read
	 * it, so initAnalyticsTracker sets it before starting either.
	 */
	static Context mContext;
	/**
	 * Set once the Init event has gone out; the handler checks it so that a repeated MESSAGE_INIT
	 * sends nothing more.
	 */
	static boolean isInitialized = false;
	/**
	 * Open app id from the app metadata, empty until initAnalyticsTracker runs. Several methods
	 * take a parameter with the same name, which hides this field inside them.
	 */
	static String appid ="";
	/**
	 * Account id written by the background task; it stays null until the task returns and is sent
	 * as an empty string while null.
	 */
	static String lenovoID;
	static String childChannel;
	/**
	 * These four constants form the app identity sent on the Init event and on the second copy of
	 * each tracked event.
	 */
	private static final String versionName = "LenovoGameCenterV2.6.9.1";
	private static final String versionCode = "1";
	private static final String appChannel = "lestore";
	private static final String appToken = "YOUR_APP_ANALYTICS_TOKEN";
	
	
	protected static final int MESSAGE_INIT = 0;
	/**
	 * Created during class loading by the no-argument Handler constructor, which binds to the
	 * current thread's Looper. The class must therefore first be used on a thread that has a
	 * Looper, such as the main thread.
	 */
	static Handler newHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Builds the one-time Init event: four device ids go in numbered slots 1 to 4, and the
			// app identity goes in extras.
			if(msg.what == AnalyticsDataHelper.MESSAGE_INIT && !isInitialized){
				ParamMap paramMap = new ParamMap();
				paramMap.put(1, "did", ToolUtils.getTerminalId(mContext));
				paramMap.put(2, "imei1", ToolUtils.getImei(mContext));
				paramMap.put(3, "mac", ToolUtils.getMacAddress(mContext));
				paramMap.put(4, "androidid", ToolUtils.getAndroidId(mContext));
				paramMap.putExtra("openappid", appid);
				paramMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
				LogUtil.e("联想统计：SDK初始化 ……init lenovoID="+lenovoID);
				
				paramMap.putExtra("SPECIAL_V_NAME", versionName);
				paramMap.putExtra("SPECIAL_TOKEN", appToken);
				paramMap.putExtra("SPECIAL_V_CODE", versionCode);
				paramMap.putExtra("SPECIAL_CHANNEL", appChannel);
				paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
				LogUtil.e("test", "childChannel = " + childChannel);
				// The user name from the account API becomes the Init event's label, with value 0.
				String LenovoName = LenovoIDApi.getUserName(mContext);
				AnalyticsTracker.getInstance().trackEvent(
						"GameCenterEvent", "Init", LenovoName, 0 ,paramMap);
				// Set only after sending, so any later MESSAGE_INIT is ignored.
				isInitialized = true;
				LogUtil.e("联想统计：SDK开始事件 ……  LenovoName:"+LenovoName);
			}
		}
	};
	

	/**
	 * Decides whether the tracking methods add the SDK token, version, channel and app id to the
	 * first event; it starts true, and initAnalyticsTracker sets it to true again.
	 */
	private static boolean isSDK = true;
    public static void initAnalyticsTracker(Context context) {
        mContext = context;
        // Only a call made while the tracker is uninitialised loads the metadata and starts the
        // account lookup; other calls just replace mContext.
        if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
            AnalyticsTracker.getInstance().initialize(context);
            isSDK = true;
            appid = Utility.getLenovoMetaData("lenovo.open.appid", context);
            childChannel = Utility.getChannelString(context);
            getUserId();
        }
        
    }
    
    /**
     * Fetches the account id off the main thread. onPostExecute runs on the main thread, stores
     * the id and only then posts MESSAGE_INIT, so the Init event carries the id.
     */
    private static void getUserId(){
		new AsyncTask<Void , Void , String>(){

			@Override
			protected String doInBackground(Void... params) {
				return LenovoIDApi.getAccountId(mContext);
			}

			@Override
			protected void onPostExecute(String result) {
				lenovoID=result;
				newHandler.sendEmptyMessage(MESSAGE_INIT);
			}

		}.execute();
    }

    /**
     * 
     * @param category
     * @param action
     * @param label
     * @param value
     * @param params 
     */
    public static void trackEvent(String category, String action, String label, int value, ParamMap params) {
    	// A null map takes the else branch and sends one plain event with no extra fields.
    	// Otherwise the SDK fields are added to the caller's own map before it is sent.
    	if (params != null){
    		if (isSDK) {
    		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
    		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
    		    params.putExtra("SPECIAL_V_CODE", "20141108");
    		    // In the SDK fields the channel is the app id, while the second event uses the
    		    // fixed appChannel.
    		    params.putExtra("SPECIAL_CHANNEL", appid);
    		    params.putExtra("SPECIAL_APPID", appid);
    			params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
    		}
    		AnalyticsTracker.getInstance().trackEvent(category,
                action, label, value, params);
    		// Second copy of the same category, action, label and value, carrying only the fixed
    		// app identity and none of the caller's fields.
    		ParamMap paramMap2 = new ParamMap();
    		paramMap2.putExtra("openappid", appid);
    		paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
    		paramMap2.putExtra("SPECIAL_V_NAME", versionName);
    		paramMap2.putExtra("SPECIAL_TOKEN", appToken);
    		paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
    		paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
    		paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
    		LogUtil.e("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category,
            						action, label, value, paramMap2);
    	}else{
    		AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
    	}
    }

    /**
     * 
     * @param category
     * @param action
     */
    public static void trackEvent(String category, String action) {
        // Uses an empty label, value 1 and a fresh map, so this form always takes the two-event
        // path.
        trackEvent(category, action, "", 1,new ParamMap());
    }

    /**
     * 
     * @param category
     * @param action
     * @param label
     */
    public static void trackEvent(String category, String action, String label) {
        // Same as the two-argument form, but with the given label.
        trackEvent(category, action, label, 1,new ParamMap());
    }
    
    /**
     * 
     * @param category
     * @param action
     * @param label
     * @param value
     * @param params 
     */
    public static void trackEventFail(String category, String action, String label, int value, ParamMap params) {
    	if (params != null){
    		if (isSDK) {
    		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
    		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
    		    params.putExtra("SPECIAL_V_CODE", "20141108");
    		    params.putExtra("SPECIAL_CHANNEL", appid);
    		    params.putExtra("SPECIAL_APPID", appid);
    		}
    		// Unlike trackEvent, childChannel is added whether or not isSDK is set. The label is
    		// also copied into slot 1 as fail_result on the first event only; for example, label
    		// "timeout" gives fail_result=timeout.
    		params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
    		params.put(1,"fail_result",label);
    		AnalyticsTracker.getInstance().trackEvent(category,
                action, label, value, params); 
    		
    		ParamMap paramMap2 = new ParamMap();
    		paramMap2.putExtra("openappid", appid);
    		paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
    		paramMap2.putExtra("SPECIAL_V_NAME", versionName);
    		paramMap2.putExtra("SPECIAL_TOKEN", appToken);
    		paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
    		paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
    		paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
    		LogUtil.e("test", "childChannel = " + childChannel);
            AnalyticsTracker.getInstance().trackEvent(category,
            						action, label, value, paramMap2);
    		
    		
    	}else{
    		AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
    	}
    }
    
    /**
     * Always builds its own map, so both events are sent. The order id, error code and message go
     * in slots 1 to 3, with an empty label and value 1.
     */
    public static void trackEventChannelFail(String category, String action, String orderid, String errorCode, String errorMsg){
    	ParamMap params = new ParamMap();
    	if (isSDK) {
    	    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
    	    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
    	    params.putExtra("SPECIAL_V_CODE", "20141108");
    	    params.putExtra("SPECIAL_CHANNEL", appid);
    	    params.putExtra("SPECIAL_APPID", appid);
    	}
		params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
    	params.put(1, "fail_orderid", orderid);
    	params.put(2, "fail_errorcode", errorCode);
    	params.put(3, "fail_errrormsg", errorMsg);
		AnalyticsTracker.getInstance().trackEvent(category,
            action, "", 1, params);	
		
		ParamMap paramMap2 = new ParamMap();
		paramMap2.putExtra("openappid", appid);
		paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
		paramMap2.putExtra("SPECIAL_V_NAME", versionName);
		paramMap2.putExtra("SPECIAL_TOKEN", appToken);
		paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
		paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
		paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		LogUtil.e("test", "childChannel = " + childChannel);
        AnalyticsTracker.getInstance().trackEvent(category,
        						action, "", 1, paramMap2);
    }
    
    
    /**
     * 
     * @param category
     * @param action
     * @param label
     */
    public static void trackEventFail(String category, String action, String label) {
    	// Delegates with value 1 and a fresh map, so the label also lands in fail_result.
    	trackEventFail(category, action, label, 1,new ParamMap());
    }
	
    /**
     * 
     * @param action
     * @param resultcode
     * @param cardtype
     * @param transid
     */

    /**
     * A recharge event without an error code.
     */
    public static void dataStatistics_recharge(String action, String resultcode, String cardtype, String transid, String appid) {
        // Passes null as errorCode, which the six-argument overload turns into an empty string.
        dataStatistics_recharge(action, resultcode, cardtype, transid, null, appid);
    }

    /**
     * A channel's charge that ended well: the result and a note in the first two slots.
     */
    public static void trackEventChannelFinish(String category, String action, String result, String extra) {
        // Goes through trackEvent, so this event also gets the SDK fields and the second
        // app-identity copy.
        ParamMap params = new ParamMap();
        params.put(1, "result", result);
        params.put(2, "extra", extra);
        trackEvent(category, action, "", 1, params);
    }

    /**
     * The appid parameter hides the static field, so SPECIAL_CHANNEL, SPECIAL_APPID, slot 5 and
     * the second event's openappid all take the caller's value.
     */
    public static void dataStatistics_recharge(String action,String resultcode,String cardtype,String transid,String errorCode,String appid) {
    	 ParamMap params = new ParamMap(); 
	   
	    if (isSDK) {
		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
		    params.putExtra("SPECIAL_V_CODE", "20141108");
		    params.putExtra("SPECIAL_CHANNEL", appid);
		    params.putExtra("SPECIAL_APPID", appid);
		}
	    params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		// Null arguments become empty strings, so slots 1 to 4 always hold text; appid in slot 5
		// is passed unchanged.
		params.put(1,"transid",null==transid?"":transid);
		params.put(2,"errorCode",null==errorCode?"":errorCode);		
		params.put(3,"resultcode",null==resultcode?"":resultcode);
		params.put(4,"cardtype",null==cardtype?"":cardtype);
		params.put(5, "openappid", appid);
		

		try {
			// An empty or null action is sent as the literal "action", under the fixed category
			// GameCenterEvent with value 0.
			AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action)?"action":action, "", 0 ,params);
			ParamMap paramMap2 = new ParamMap();
			paramMap2.putExtra("openappid", appid);
			paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
			paramMap2.putExtra("SPECIAL_V_NAME", versionName);
			paramMap2.putExtra("SPECIAL_TOKEN", appToken);
			paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
			paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
			paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
			LogUtil.e("test", "childChannel = " + childChannel);
	        AnalyticsTracker.getInstance().trackEvent("GameCenterEvent",
	        			TextUtils.isEmpty(action)?"action":action, "", 0, paramMap2);
			
	        
		} catch (Exception e) {
			// Any exception from either send is reported to the tracker instead of reaching the
			// caller. If the first send throws, the second is skipped.
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		
 
	} 
    /**
     * Same shape as dataStatistics_recharge, but with only openappid in slot 5. The appid
     * parameter again hides the static field, and the second event uses value 1 where the first
     * uses 0.
     */
    public static void dataStatistics_back(String action,String appid) {
   	 ParamMap params = new ParamMap(); 
	   
	    
	    if (isSDK) {
		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
		    params.putExtra("SPECIAL_V_CODE", "20141108");
		    params.putExtra("SPECIAL_CHANNEL", appid);
		    params.putExtra("SPECIAL_APPID", appid);
		}
	    params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		
		params.put(5, "openappid", appid);
		try {
			
			AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", TextUtils.isEmpty(action)?"action":action, "", 0 ,params);

			ParamMap paramMap2 = new ParamMap();
			paramMap2.putExtra("openappid", appid);
			paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
			paramMap2.putExtra("SPECIAL_V_NAME", versionName);
			paramMap2.putExtra("SPECIAL_TOKEN", appToken);
			paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
			paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
			paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
			LogUtil.e("test", "childChannel = " + childChannel);
	        AnalyticsTracker.getInstance().trackEvent("GameCenterEvent",
	        			TextUtils.isEmpty(action)?"action":action, "", 1, paramMap2);
	        
	        
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		
 
	} 
/**
 * Sends the charge details as named extras rather than numbered slots, under the fixed category
 * VBCharge with value 0; failures are reported the same way as in dataStatistics_recharge.
 */
public static void trackChargeResult(String resultcode,String fee,String vamount,String transid) {
		
		ParamMap params = new ParamMap(); 
		if (isSDK) {
		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
		    params.putExtra("SPECIAL_V_CODE", "20141108");
		    params.putExtra("SPECIAL_CHANNEL", appid);
		    params.putExtra("SPECIAL_APPID", appid);
		}
		params.putExtra("transid", transid);
		params.putExtra("fee", fee);
		params.putExtra("vamount", vamount);
		params.putExtra("resultcode", resultcode);
		params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		try {
			AnalyticsTracker.getInstance().trackEvent( 
					"VBCharge", "vbcharge", "",0,params);
			
			ParamMap paramMap2 = new ParamMap();
			paramMap2.putExtra("openappid", appid);
			paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
			paramMap2.putExtra("SPECIAL_V_NAME", versionName);
			paramMap2.putExtra("SPECIAL_TOKEN", appToken);
			paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
			paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
			paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
			LogUtil.e("test", "childChannel = " + childChannel);
			AnalyticsTracker.getInstance().trackEvent( 
					"VBCharge", "vbcharge", "",0,paramMap2);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		
	}
	  /**
    *   
    * @param actualAmount
     * @param amount
     * @param transid
    * @param userId
    * @param phoneNumber
    * @param payType
    */
	public static void trackPhoneChargeResult(String actualAmount, String amount,
			String transid, int userId, String phoneNumber, String payType) {
		ParamMap params = new ParamMap(); 
		 
		               
		if (isSDK) {
		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
		    params.putExtra("SPECIAL_V_CODE", "20141108");
		    params.putExtra("SPECIAL_CHANNEL", appid);
		    params.putExtra("SPECIAL_APPID", appid);
		}
		params.putExtra("transid", transid);
		params.putExtra("actual_amount", actualAmount);
		params.putExtra("amount", amount);
		// The numeric user id is sent as text; for example, 42 becomes "42".
		params.putExtra("user_id", String.valueOf(userId));
		params.putExtra("phone_number", phoneNumber);
		params.putExtra("pay_type", payType);
		params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		try {
			AnalyticsTracker.getInstance().trackEvent( 
					"lenovoid_phone_charge", "phone_charge", "",0,params);
			ParamMap paramMap2 = new ParamMap();
			paramMap2.putExtra("openappid", appid);
			paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
			paramMap2.putExtra("SPECIAL_V_NAME", versionName);
			paramMap2.putExtra("SPECIAL_TOKEN", appToken);
			paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
			paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
			paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
			LogUtil.e("test", "childChannel = " + childChannel);
			AnalyticsTracker.getInstance().trackEvent( 
					"lenovoid_phone_charge", "phone_charge", "",0,paramMap2);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}

	/**
     * @param deviceid
     * @param model
     * @param version
     * @param upload_times
     */
	public static void trackOneMonthNotLogin(String deviceid, String model, String version, long upload_times) {
		// Sends the device id, model, version and upload count as named extras under a fixed
		// category and action, both copies with value 0.
		ParamMap params = new ParamMap(); 
		 
		if (isSDK) {
		    params.putExtra("SPECIAL_TOKEN", "YOUR_SDK_ANALYTICS_TOKEN");
		    params.putExtra("SPECIAL_V_NAME", "SDK.V4.3.0");
		    params.putExtra("SPECIAL_V_CODE", "20141108");
		    params.putExtra("SPECIAL_CHANNEL", appid);
		    params.putExtra("SPECIAL_APPID", appid);
		}
		params.putExtra("deviceid", deviceid);
		params.putExtra("model", model);
		params.putExtra("version", version);
		// The long count is sent as text; for example, 3 becomes "3".
		params.putExtra("upload_times", String.valueOf(upload_times));
		params.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
		try {
			AnalyticsTracker.getInstance().trackEvent( 
					"lenovoid_login", "one_month_not_login", "",0,params);
			
			ParamMap paramMap2 = new ParamMap();
			paramMap2.putExtra("openappid", appid);
			paramMap2.putExtra("lenovoid", TextUtils.isEmpty(lenovoID)?"":lenovoID);
			paramMap2.putExtra("SPECIAL_V_NAME", versionName);
			paramMap2.putExtra("SPECIAL_TOKEN", appToken);
			paramMap2.putExtra("SPECIAL_V_CODE", versionCode);
			paramMap2.putExtra("SPECIAL_CHANNEL", appChannel);
			paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "":childChannel);
			LogUtil.e("test", "childChannel = " + childChannel);
	        AnalyticsTracker.getInstance().trackEvent( 
					"lenovoid_login", "one_month_not_login", "",0,paramMap2);
		} catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}
	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private AnalyticsDataHelper() {}

}
