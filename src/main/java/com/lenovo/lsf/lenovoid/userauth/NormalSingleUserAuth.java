package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * For normal user authentication.
 * 
 */
public class NormalSingleUserAuth {

    private static final String TAG = "NormalSingleUserAuth";

    static boolean isNoUi = false;

    /**
     * <p>
     * Private constructor.
     * </p>
     */
    private NormalSingleUserAuth() {

    }

    /**
     * <p>
     * Get current status.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @return Return status, 1 offline, 2 online
     */
    public static int getStatus(Context context) {
        String userName = getUserName(context);
        if (userName == null) {
            LogUtil.d(TAG,"getStatus offline");
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * <p>
     * Get current user name with appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @return Return current user name
     */
    public static String getUserName(Context context) {

        if (CloudAuth.isCloud && CloudAuth.isLogin()) {
            return CloudAuth.getInstance().getUserName();
        } else {
            String userName = UserDataManager.getInstance()
                    .readSecret(context, "login_in_new_username");
            if (userName == null || "".equalsIgnoreCase(userName)) {
                return null;
            }
            return userName;
        }
    }

    /**
     * <p>
     * Get current user id with current user name and appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @return Return current user id
     */
    public static String getUserId(Context context) {

        if (CloudAuth.isCloud && CloudAuth.isLogin()) {
            return CloudAuth.getInstance().getUserId();
        }
        
        String userName = getUserName(context);

        LogUtil.d("LenovoLogin", "--setup--NormalSingleUserAuth.getUserId--getUserName:"+userName);
        if (userName == null) {
            return "USS-0x0202";
        }
        return UserDataManager.getInstance().getSecret(context, "Userid", userName);

    }

    /**
     * <p>
     * Get current user id from database with appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @return Return current user id
     */
    public static String getUserIdFromDatabase(Context context) {
        String userName = getUserName(context);
        if (userName == null) {
            return "USS-0x0202";
        }
        return UserDataManager.getInstance().readStoredValue(context, "Userid");
    }

    /**
     * <p>
     * Get md5 auth token with auth string and current user.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param auth
     *            The auth string
     * @return Return auth token
     */
    public static String getMD5AuthToken(Context context, String auth) {
        try {
            String userName = getUserName(context);
            if (userName == null || userName.equalsIgnoreCase("")) {
                return null;
            }
            String password = UserDataManager.getInstance().getSecret(context,
                    "Password", userName);
            return MD5PasswordEncoder.instance().encode(userName + password + auth);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * <p>
     * Get ST data with appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param isSync
     *            True or false
     * @return Return ST data
     */
    public static String getStData(Context context, String appId, boolean isSync) {

        return getStData(context, appId, getUserName(context), null, isSync, null, null);
    }

    /**
     * <p>
     * Get TGT  with appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @return Return TGT data
     */
    public static String getTgtData(Context context) {

        String userName = getUserName(context);
        String TgtData = UserDataManager.getInstance().getSecret(context, "TgtData", userName);
        if (TgtData == null)
            return null;
        return TgtData;
    	
    }

    /**
     * <p>
     * Get ST data with current user, from password, account type and appid.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param userName
     *            The current user name
     * @param password
     *            The password
     * @param isSync
     *            True or false
     * @return Return ST data
     */
    public static String getStData(Context context, String appId, String userName, String password,
            boolean isSync, String client_id, String child_uid) {
    	LogUtil.d("fastonekey","---NormalSingleUserAuth----get getStData userName="+userName);
        if (userName == null) {
             
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f", "userName == null");

            return null;
        }
        String serverResponse = null;
        if (isSync) {
            serverResponse = StFetcher.fetchStSync(context, appId, userName, password, client_id, child_uid);
        } else {
            serverResponse = StFetcher.fetchSt(context, appId, userName, password, client_id, child_uid);
        }
        LogUtil.d("get GetLoggedStTask userName=" + userName);

        if (serverResponse.substring(0, 3).equalsIgnoreCase("USS")) {
             
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f",
                    serverResponse);

            if (serverResponse.startsWith("USS-0701")) {
                return serverResponse;
            } else {
                String error = serverResponse.substring(5);
                ErrorManager.getInstance().addError(error, context);
                return null;
            }
        } else {
            ErrorManager.getInstance().addError("", context);
        }
        return serverResponse;
    }

    /**
     * <p>
     * Get ST data with appid, context and listener.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param callback
     *            The listener
     */
    public static void getStData(Context context, String appId,
            OnAuthenListener callback) {
        getStData(context, appId, callback, false);
    }

    /**
     * <p>
     * Get ST data with appid, context, listener and sync value.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param callback
     *            The listener
     * @param isSync
     *            True or false
     */
    public static void getStData(Context context, String appId,
            OnAuthenListener callback, boolean isSync) {
        getStData(context, appId, callback, isSync, null);
    }
    
    /**
     * <p>
     * Get ST data with appid, context, listener and sync value.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param callback
     *            The listener
     * @param isSync
     *            True or false
     * @param extras
     *            Extras for the login screen
     */
    public static void getStData(Context context, String appId,
            OnAuthenListener callback, boolean isSync, Bundle extras) {

    	LogUtil.i("fastonekey", "--NormalSingleUserAuth-getStData-rid :"+appId);

        String superSU = UserDataManager.getInstance().readSecret(context,
                "login_in_username_from");
        boolean isLoginAPK = false;
        if(superSU!=null && superSU.equalsIgnoreCase("login_in_username_from_apk")){
        	isLoginAPK = true;
        }
        String userName = getUserName(context);
        if (userName == null || isLoginAPK) {
            showLoginRegisterDialog(context, appId, callback, extras);
        } else {
            new StTask(isSync, context, appId, userName, callback).start();
        }
    }

    /**
     * <p>
     * Get ST data with appid, context, listener and sync value.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param callback
     *            The listener
     * @param isSync
     *            True or false
     * @param extras
     *            Extras for the login screen
     */
    public static void getStDataEx(Context context, String appId,
            OnAuthenListener callback, boolean isSync, Bundle extras) {

    	LogUtil.i("fastonekey", "--NormalSingleUserAuth  getStDataEx----");
        String superSU = UserDataManager.getInstance().readSecret(context,
                "login_in_username_from");
        boolean isLoginAPK = false;
        if(superSU!=null && superSU.equalsIgnoreCase("login_in_username_from_apk")){
        	isLoginAPK = true;
        }
        String userName = getUserName(context);
        LogUtil.d("LenovoLogin", "--setup--getStDataEx--username："+userName);
        if (userName == null || isLoginAPK) {
            LogUtil.i("fastonekey", "--NormalSingleUserAuth getStDataEx showLoginRegisterDialog----");
            showLoginRegisterDialog(context, appId, callback, extras);
            
        } else {

            LogUtil.i("fastonekey", "--NormalSingleUserAuth getStDataEx to StartLoginingGameActivity----username :"+userName+"  bShowLogin:"+isLoginAPK);
            StartLoginingGameActivity.setCallback(callback);
            Intent intent = new Intent(context, StartLoginingGameActivity.class);
            intent.putExtra("rid", appId);
            intent.putExtra("username", userName);

            Bundle bundle = new Bundle();
            bundle.putInt("startgametype", 4);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }

    /**
     * <p>
     * check if login the first time.
     * <p>
     * 
     * @param context
     *            The contet of activity
     * @return return the state
     */
    public static boolean isFirstLogin(Context context) {
        return getUserName(context) == null;

    }

    /**
     * <p>
     * Add account by token and get the result in callback.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param token
     *            The token
     * @param callback
     *            The listener
     */
    public static void addAccountByToken(Context context, String appId, String token,
            OnAuthenListener callback) {
        new AddAccountTask(context, appId, token, callback).execute();
    }

    /**
     * <p>
     * Get tgt data and get the result in callback.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param username
     *            username
     * @param email
     *            email
     * @param password
     *            password
     * @param globalAccount
     *            globalAccount
     * @param callback
     *            The listener
     */
    public static void getTgtData(Context context, String username, String email,
            String password, String globalAccount, OnAuthenListener callback) {
        new TgtTask(context, username, email, password, globalAccount, callback).execute();
    }

    /**
     * <p>
     * show login register dialod after getting ST data failed.
     * </p>
     * 
     * @param context
     *            The context of activity
     * @param appId
     *            The application id
     * @param callback
     *            The listener
     * @param extras
     *            Extras for the login screen
     */
    private static void showLoginRegisterDialog(Context context, String appId,
            OnAuthenListener callback, Bundle extras) {
		boolean isSimRadySuc = SMSUtility.isSimReady(context);
        boolean isStartGameType = false;//Default is not in the start mode of the game, so the default use PsLoginActivity. 
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utility.getTargetSdk(context) >= Build.VERSION_CODES.M) {

                LogUtil.d(TAG, "START_GAME_ONE_KEY_APK Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                LogUtil.d(TAG, "START_GAME_ONE_KEY_APK getTargetSdk =" + Utility.getTargetSdk(context));
                isStartGameType = true;
                
            }
        }

        if((!isSimRadySuc) || isStartGameType){
            
        	PsLoginCommonActivity.setCallback(callback);
        	Intent intent = new Intent(context, PsLoginCommonActivity.class);
        	intent.putExtra("rid", appId);
        	context.startActivity(intent);
        	
        } else {
        	
        	PsLoginActivity.setCallback(callback);
        	Intent intent = new Intent(context, PsLoginActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	Bundle bundle = new Bundle();
        	bundle.putString("rid", appId);
        	bundle.putString("source", DeviceInfoUtil.getSource(context));
            intent.putExtras(bundle);
        	context.startActivity(intent);
		}
    }
}
