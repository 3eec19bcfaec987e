/*
 * Static entry point a game calls to start and use the account, payment, pop-window and push
 * services. doInit or doSingleInit must run first: each checks the required manifest meta-data,
 * then, once per process, resolves the app ID and passes it to the service initializers. The later
 * login, pay, real-name and ST-data calls forward to the account or payment APIs, most of them
 * re-reading the app ID through getAppID. doAutoLogin tries a cloud authentication first and falls
 * back to guest login or the login dialog.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.lsf.push.PushSDK;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pop.api.PopWindowApi;

public class LenovoGameApi {
	private static final String TAG = "gamesdk-sample";

  	private static final String SDK_NAME = "gamesdk-sample";
  	private static final String UNIQUE_META_DATA = "lenovo.gamesdk.new";
  	private static final String PUBLISH_VERSION_NAME = "V2.6.9.1";
	private static final int MESSAGE_SHOW_GETUSERID = 1;
	public static final int PAY_SUCCESS  = 1001;
	public static final int PAY_FAIL     = 1002;
	public static final int PAY_CANCEL   = 1003;
	public static final int PAY_HANDLING = 1004;
	
  	/**
  	 * Shared by doInit and doSingleInit: whichever runs first sets it, and every later call to
  	 * either one returns before initializing anything.
  	 */
  	private static volatile boolean init = false;

	private static final String OLD_REALMID = "lenovoid:realm";
	private static final String GAME_APPID	= "lenovo.open.appid";
	private static final String PAY_RID = "cashier.example";

	private static int payScreenOrientation = 0;

	/**
	 * 初始化接口
	 *
	 * @param activity 游戏的主activity对象
	 * @param cp_id 游戏的pay id
	 */
	public static void doInit(final Activity activity, String cp_id) {
		LogUtil.d(TAG, SDK_NAME + " PUBLISH_VERSION_NAME = " + PUBLISH_VERSION_NAME);
		LogUtil.e(" PUBLISH_VERSION_NAME = " + PUBLISH_VERSION_NAME);

		// This check runs before the init guard, so every call re-checks the manifest and throws a
		// RuntimeException when the key is absent.
		if (!Utility.isMetaDataExist(UNIQUE_META_DATA, activity)) {
			throw new RuntimeException(
					"you must add meta-data:" +
					UNIQUE_META_DATA +
					" in the AndroidManifest.xml");
		}

		if (init) return;
		init = true;

		// Starts the session-duration tracker before the services; its listener only logs the
		// duration it is given.
		registerAppCallback(activity);

		// The app ID is resolved once here and shared with the account, payment and push
		// initializers; the push registration below sends it as "sid".
		String appID = getAppID(activity);
		LenovoIDApi.init(activity, appID, null);
		PopWindowApi.initForGameSDK(activity, null);
		LenovoPayApi.init(activity,appID);

		Intent intent = new Intent();
		intent.putExtra("sid", appID);
		intent.putExtra("receiver_name", "com.lenovo.lsf.gamesdk.receiver.GameSdkReceiver");
		PushSDK.register(activity, intent);
	}

	private static void registerAppCallback(final Activity aty) {
		OnLineStatics.getInstance().init(aty);
		OnLineStatics.getInstance().setOnLineListener(new OnLineListener() {					
			@Override
			public void onReportDuration(String duration) {
				Log.e(TAG, "Report duration=" + duration);
			}		
		});
	}

	/**
	 * Skips the duration tracker and the pop-window setup that doInit performs. It tells the
	 * payment module whether the account is already online, and it shares the init flag with
	 * doInit.
	 */
	public static void doSingleInit(final Activity activity, String cp_id) {
		LogUtil.d(TAG, SDK_NAME + " PUBLISH_VERSION_NAME = " + PUBLISH_VERSION_NAME);
		LogUtil.e(" PUBLISH_VERSION_NAME = " + PUBLISH_VERSION_NAME);

		// Uses this class's isMetaDataExist, which returns false on any lookup failure, so that
		// case also ends in the RuntimeException.
		if (!isMetaDataExist(UNIQUE_META_DATA, activity)) {
			throw new RuntimeException(
					"you must add meta-data:" +
					UNIQUE_META_DATA +
					" in the AndroidManifest.xml");
		}

		if (init) return;
		init = true;

		String appID = getAppID(activity);
		LenovoIDApi.init(activity, appID, null);
		// The login status read right after account init sets the payment module's online flag: it
		// is true only when the status is ONLINE.
		if (LenovoIDApi.getStatus(activity) == LOGIN_STATUS.ONLINE) {
			LenovoPayApi.singleInit(activity, cp_id, true);
		} else {
			LenovoPayApi.singleInit(activity, cp_id, false);
		}

		Intent intent = new Intent();
		intent.putExtra("sid", appID);
		intent.putExtra("receiver_name", "com.lenovo.lsf.gamesdk.receiver.GameSdkReceiver");
		PushSDK.register(activity, intent);
	}

	/**
	 * 退出接口
	 *
	 * @param activity 游戏的主activity对象
	 */
	public static void doQuit(Activity activity, IAuthResult result){
		LenovoIDApi.quit(activity, result);
	}

	/**
	 * 登陆接口，当游戏需要登陆时，需调用此方法进行登陆动作
	 *
	 * @param activity 游戏的主activity对象
	 * @param result 授权回调，参照类 {@link com.lenovo.lsf.gamesdk.IAuthResult}
	 */
	public static void doAutoLogin(final Activity activity, final IAuthResult result) {
		
		LogUtil.d("PopWindowApi", "--doAutoLogin----"+CloudAuth.isCloud);	
        // Read before the asynchronous cloud init so the callback can use it; this throws at once
        // if no app ID is configured.
        final String appID = getAppID(activity);

        LogUtil.d("LenovoLogin", "--setup2--CloudAuth.Init--");
        CloudAuth.getInstance().init(activity,new OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String process) {
            	
                LogUtil.d("LenovoLogin", "--setup2--CloudAuth.Init--onFinished--ret:"+ret+"--data:"+process);
            	
                // On success, process carries the cloud result, which is exchanged for the user ID
                // together with the app ID; result receives the outcome.
                if (ret) {
                    UserAuthManager.getInstance().AsyncGetUserid(activity ,process,appID, result);
                } else {
                    LogUtil.i("fastonekey","---LenovoGameApi--doAutoLogin----isCloud0--"+CloudAuth.isCloud);
                    // With cloud mode on and a login already in place, no fallback login is
                    // started.
                    if (CloudAuth.isCloud && CloudAuth.isLogin()) {
                        return;
                    }
                    // Posted so the guest login, or the dialog if it fails, starts on the
                    // activity's UI thread whatever thread calls onFinished.
                    activity.runOnUiThread(new Runnable() {			
                        @Override
                        public void run() {				
                        	try {  
                    			LenovoIDApi.lenovoGuestLogin(activity, appID,result);
                    		} catch (Exception e) {
                    			// Reached only when guest login throws; the regular login dialog
                    			// reports to the same result callback.
                    			LenovoIDApi.showLoginDlg(activity, result);
                    		}
                        }
                    });
                }
            }
        });
	}

	/**
	 * 支付接口，当游戏内需要进行购买时，调用此方法进行购买
	 *
	 * @param activity 游戏的主activity对象
	 * @param playerID 玩家ID，即游戏在国内时使用的游戏内用户ID
     * @param requestPay 支付请求对象，详细参照{@link com.lenovo.lsf.gamesdk.GamePayRequest}
	 * @param result 支付结果回调，具体参照{@link com.lenovo.lsf.gamesdk.IPayResult}
	 */
	public static void doPay(Activity activity, String playerID,
							 			GamePayRequest requestPay, IPayResult result) {
		LenovoPayApi.pay(activity,requestPay,result);
	}
	
	/**
	 * 获取 ST data
	 * 
	 * @param context 当前游戏的Context
	 * @param result 授权回调，参照类 {@link com.lenovo.lsf.gamesdk.IAuthResult}
	*/
	public static void getStData(final Context context, final IAuthResult result) {
		final String appID = getAppID(context);
		LenovoIDApi.getStData(context, appID, result);
	}

	/**
	 * Prefers lenovo.open.appid and falls back to lenovoid:realm; an empty value counts as
	 * missing. Example: an empty appid with the realm set returns the realm, and with both absent
	 * it throws a RuntimeException that no caller catches.
	 */
	private static String getAppID(Context context) {
		String appId = Utility.getLenovoMetaData(GAME_APPID, context);
		if (!TextUtils.isEmpty(appId)) {
			return appId;
		}
		
		String realm = Utility.getLenovoMetaData(OLD_REALMID, context);
		if (!TextUtils.isEmpty(realm)) {
			return realm;
		}
		throw new RuntimeException("cannot get appid in LenovoGameApi!");
	}
	
	public static void setType(int type) {
		Utility.setType(type);
	}
	
	public static void setIDType(int type){
		ToolUtils.setIDType(type);
	}

    /**
     * Returns true only when the application meta-data holds the key. A missing package or any
     * other exception is printed and yields false, so callers cannot tell a failed lookup from an
     * absent key.
     */
    public static boolean isMetaDataExist(String dataName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(dataName)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
        
    }
    
    public static void doCheckRealAuth(final Activity activity,
    		final String st, final IAuthResult result) {
    	LenovoIDApi.doCheckRealAuth(activity, st, getAppID(activity), result);    	
    }
    
    /**
	 * 实名认证接口
	 * 
	 * @param activity Context
	 * @param st 登录时得到的ST 
	 * @param isCanNotClose 实名认证界面是否可以关闭, true不可以关闭，false可以关闭
	 * @param result 认证结果回调
	 */
    public static void doRegistRealAuth(final Activity activity,
    		final String st, boolean isCanNotClose, final IAuthResult result) {
    	LenovoIDApi.doRegistRealAuth(activity, st, getAppID(activity), isCanNotClose, result); 
    }
    
}
