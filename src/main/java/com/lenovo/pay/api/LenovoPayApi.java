/*
 * Public entry point of the payment SDK. The init methods reject an empty appID, record whether
 * the game is standalone, and pass the appID to PayProxy, which fetches plugin info. pay() stores
 * the caller's callback in a static field, makes sure plugin info is loaded (fetching it again if
 * needed), and then runs startPay. startPay reads the user's st token, ID and name on a worker
 * thread, then opens TransationPayManagerAcivity with a signed parameter string, or reports
 * PAY_FAIL when no token came back. Because every field is static, a second pay() call replaces
 * the callback and user values of the first.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.mobile.activity.PayController;
import com.lenovo.pay.mobile.upgrade.ApkInstallChecker;
import com.lenovo.pay.mobile.plugin.PluginInfo;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pop.utility.ToastUtils;

import java.lang.reflect.InvocationTargetException;

/**
 *支付sdk入口类
 *
 */
public class LenovoPayApi {
	/**
	 * Result codes delivered through IPayResultCallback.onPayResult; this class itself only sends
	 * PAY_FAIL, and PayProxy checks for PAY_SUCCESS.
	 */
	public static final int PAY_SUCCESS = 1001;
	public static final int PAY_FAIL = 1002;
	public static final int PAY_CANCEL = 1003;
	public static final int PAY_HANDLING = 1004;
	/**
	 * Manifest meta-data keys read by getAppID: the first key is tried first, and the second only
	 * when the first gives an empty value.
	 */
	private static final String GAME_APPID = "lenovo.open.appid";
	private static final String OLD_REALMID = "lenovoid:realm";
	/**
	 * Both values are filled by startPay's background task before each payment and copied into the
	 * request under the keys lenovoID and userName.
	 */
	static String lenovoID;
	static String userName;

	/**
	 * Set to false by init and true by singleInit; no code in this class reads it.
	 */
	private static boolean isSingleGame = false;
	public static String mAppkey;
	public static String mParamUrl;

	/**
	 * 调用支付接口必须进行init，获取appID作为支付所需
	 * @param activity
	 * @param appID   开放平台分配的appID
	 */
	public static void init(Activity activity, String appID) {
		e2cp("LenovoPayApi-init");
		// An empty appID shows a toast and returns before PayProxy is called, so no plugin info is
		// fetched and the flag keeps its old value.
		if(TextUtils.isEmpty(appID)){
			ToastUtils.makeText(activity, "appID 不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		isSingleGame = false;
		PayProxy.init(activity, appID);
	}
	/**
	 * 单机游戏 初始化
	 * @param activity
	 * @param appID
	 * @param promptUpgrade
	 */
	public static void singleInit(Activity activity, String appID, boolean promptUpgrade) {
		e2cp("LenovoPayApi-singleInit");
		if(TextUtils.isEmpty(appID)){
			ToastUtils.makeText(activity, "appID 不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		isSingleGame = true;
		PayProxy.singleInit(activity, appID, promptUpgrade);
	}

	/**
	 * 检查，是否客户端可以进行支付
	 * 支付之前，进行检查
	 * @param activity
	 * @param listener
	 */
	public static void checkApkCanPay(Activity activity, IApkCheckResultCallback listener) {
		e2cp("checkApkCanPay");
		// The checker is obtained for this activity, and its result reaches the caller only
		// through listener.
		ApkInstallChecker.getInstance(activity).checkApk(listener);
	}

	/**
	 * 在游戏应用的任意界面需要显示充值界面时调用\n
	 * @param activity 执行pay的上下文
	 * @param request   支付请求参数对象，具体参数参看对象PayRequest的定义
	 * @param callback  支付结果回调
	 *
	 */
	public static void pay(Activity activity, PayRequest request,
			IPayResultCallback callback) {
        e2cp("sdkversion=V2.6.9.1");
        // With no callback nothing starts, because results, including PAY_FAIL, are delivered only
        // through it.
        if (callback == null) {
            e2cp("支付回调不能为空");
            return;
        }
        // The app key is read now, before any plugin reload, and startPay later uses it to sign
        // the parameter string.
        final String key = PayServiceManager.getInstance().appKey;
        // Kept in a static field so PayManagerActivity can pass it to PayProxy.startpay without it
        // travelling in an intent.
        LenovoPayApi.m_iAppCallbackListener = callback;
        // When plugin info is missing, reInit fetches it again and startPay runs in the callback
        // whatever the boolean says; getAppID throws RuntimeException if neither manifest key is
        // set.
        if (PluginInfo.getInstance().isLoaded()) {
            startPay(activity, key, request, callback);
        } else {
            PayProxy.reInit(activity, getAppID(activity), new PluginInfoCallback() {
                @Override
                public void getPluginResult(boolean result) {
                    startPay(activity, key, request, callback);
                }
            });
        }
	}

	/**
	 * The worker thread makes reflective calls by class and method name, so the account library is
	 * not referenced directly here; onPostExecute then runs on the main thread, where activity and
	 * request are used.
	 */
	static void startPay(final Activity activity, final String key, final PayRequest request, IPayResultCallback callback) {
		final String pkgName = PluginInfo.getInstance().getPackageName();
		e2cp("pkgName=pay="+pkgName);
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// The st token fetched here is both the task's result and the value that decides,
				// in onPostExecute, whether the pay screen opens.
				String stResultCode = (String) ReflectUtils.invokeClass("com.lenovo.lsf.lenovoid.LenovoIDApi", "getStData",
						new Class[] { Context.class, String.class }, activity, "pay.vendor.example");
				 Object lenovoUserInfo = ReflectUtils.invokeClass("com.lenovo.lsf.lenovoid.LenovoIDApi", "getUserId",
						 new Class[] { Context.class, String.class, String.class }, activity, stResultCode, "pay.vendor.example");
				 userName = (String) ReflectUtils.invokeClass("com.lenovo.lsf.lenovoid.LenovoIDApi", "getUserName",
						 new Class[] { Context.class }, activity);
				// Reset first so that an ID from an earlier payment is not reused when the lookup
				// below fails.
				lenovoID = null;
				try {
				    // If the user-info call returns null, the NullPointerException is caught here
				    // and lenovoID stays null.
				    lenovoID = (String)lenovoUserInfo.getClass().getMethod("getUserId").invoke(lenovoUserInfo);
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalAccessException e) {
				    e.printStackTrace();
				} catch (InvocationTargetException e) {
				    e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				return stResultCode;
			}
			
			@Override
			protected void onPostExecute(final String result) {
				// the st token is not written to the log
				e2cp("startPay=result="+(TextUtils.isEmpty(result) ? "empty" : "st received"));
				// An empty token ends the flow here: no screen opens and the callback hears
				// PAY_FAIL.
				if (!TextUtils.isEmpty(result)) {
					AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_startpay");
					UserInfoManager.getInstance().setSt(result);
					MessageParams.getInstance().setSt(result);
					// These three params are added before signing, so the signature in param
					// covers them.
					request.addParam("st", result);
	                		request.addParam("lenovoID", lenovoID);
	                		request.addParam("userName", userName);
	                String param = request.genSignedUrlParamString(key);
	                Intent intent= new Intent(activity, TransationPayManagerAcivity.class);
	                // Setting the host's own package makes the intent resolve only within this
	                // app.
	                intent.setPackage(activity.getPackageName());
	                intent.putExtra("input_param", param);
	                intent.putExtra("charge_pkg", pkgName);
	                e2cp("startPay=mParamUrl ready");
	        		activity.startActivity(intent);
	        		// Enter and exit animations are looked up by resource name at run time.
	        		activity.overridePendingTransition(ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_enter"),
	        				ResourceProxy.getAnim(activity, "com_lenovo_pay_anim_exit"));
					// A PayController is created for this activity only when the plugin package is
					// that exact name or is empty.
					if ("com.lenovo.lsf".equals(pkgName) || TextUtils.isEmpty(pkgName)) {
						new PayController().activity = activity;
					}
				} else {
					// The signature and result info are passed as empty strings.
					callback.onPayResult(PAY_FAIL, "", "");
				}
				
			}
		};
		task.execute();
	}

	/**
	 * 检测是否用户已实名
	 *
	 * @param context
	 * 系统AS上下文  Activity
	 * @param appKey
	 * 开放平台分配
	 * @param stData
	 * 用户st
	 * @param lpResCallBack
	 * 结果回调
	 */
	public static void doCheckRealAuth(final Context context, String appKey, String stData, final PAuthResult lpResCallBack) {
		// The app key and token arguments change places here: the underlying call takes stData
		// before appKey.
		LenovoIDApi.doCheckRealAuth(context, stData, appKey, lpResCallBack);
	}

	/**
	 * 用户实名注册通知
	 *
	 * @param context
	 * 系统AS上下文  Activity
	 * @param appKey
	 * 开放平台分配
	 * @param stData
	 * 用户st
	 * @param automatically
	 * 自动弹出实名认证
	 * @param lpResCallBack
	 * 结果回调
	 */
	public static void doRegistRealAuth(final Context context, String appKey, String stData, final boolean automatically, final PAuthResult lpResCallBack) {
		// As in doCheckRealAuth, stData is passed before appKey, and the remaining arguments are
		// passed through unchanged.
		LenovoIDApi.doRegistRealAuth(context, stData, appKey, automatically, lpResCallBack);
	}

	/**
	 * Private constructor, because every member of this class is static.
	 */
	private LenovoPayApi() {
	}

	/**
	 * Returns the appID from the manifest, falling back to the older realm key; when both are
	 * empty it throws RuntimeException, which then propagates out of pay().
	 */
	private static String getAppID(Context context) {
		String appID = Utility
				.getLenovoMetaData(GAME_APPID, context);
		if (!TextUtils.isEmpty(appID)) {
			return appID;
		}
		appID =Utility.getLenovoMetaData(OLD_REALMID, context);
		if (TextUtils.isEmpty(appID)) {
			throw new RuntimeException("cannot get appid in LenovoGameApi!");
		}
		return appID;
	}
	/**
	 * Written by pay() and read by PayManagerActivity, so it holds only the latest caller's
	 * callback.
	 */
	public static IPayResultCallback m_iAppCallbackListener;

	/**
	 * Every SDK trace here is logged at error level under the paysdk tag, prefixed with plus
	 * signs.
	 */
	public static void e2cp(String message) {
		LogUtil.e("paysdk","+++++++  "+message);
	}
}
