/*
 * Fetches the extra configuration on a background thread by posting client info to the API server.
 * A valid JSON response is saved locally, and the resulting text is handed to the Lua function
 * offlineConfigUpdateCallback. When the server returns nothing, the last saved copy is used
 * instead, and getLocalConfig reads that same saved copy.
 */
package com.obravan.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils;
import com.obravan.sdk.common.utils.Utils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ExConfigUpdater {

	private static final String LOCAL_EX_CONFIG_FILENAME = "ex_config.json";

	private static final String TAG = "Landlord";
	
	public static void checkUpdate(final BaseGame activity){
		// A null activity returns without starting a thread, so no callback fires.
		if(activity == null){
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Prepare Informations
					String api = "http://" + Hosts.API_SERVER+ "/exconfig/update";
					Log.d(TAG, "Start ExConfig Update Check : " + api);
					Map<String, String> params = ConfigUtils.getClientInfoMap(activity);
					
					// Request parameters are logged only in debug mode.
					if(GameActivity.IS_DEBUG_MODE){
						Set<String> keys = params.keySet();
						
						for(String key : keys){
							Log.d(TAG, "ExConfig Update Param => " + key + " : " + params.get(key));
						}
					}
					
					// Post
					String ret = HttpUtils.doPost(activity, api, 3000, 5000, params);
					Log.d(TAG, "ExConfig Update Response = " + ret);
					
					// On a null or empty response this falls back to the saved file; if that is
					// also empty, no callback is made.
					if(TextUtils.isEmpty(ret)){
						ret = Utils.loadLocalConfig(activity, LOCAL_EX_CONFIG_FILENAME);
					}else{
						// Invalid JSON is dropped; a failed save still passes the response on
						try {
							new JSONObject(ret);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "ExConfig Update Error : " + e.getMessage(), e);
							// A non-JSON response clears ret, so neither the saved copy nor the
							// callback is used this time.
							ret = null;
						}
						if(ret != null){
							try {
								Utils.saveLocalConfig(activity, LOCAL_EX_CONFIG_FILENAME, ret);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, "ExConfig Update Error : " + e.getMessage(), e);
							}
						}
					}
					
					if(!TextUtils.isEmpty(ret)){
						BaseGame.callLuaGlobalFunction("offlineConfigUpdateCallback", ret);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, "Error When Update ExConfig => " + ex.getMessage(), ex);
				}
			}
		}).start();
	}
	
	public static String getLocalConfig(Context context){
		return Utils.loadLocalConfig(context, LOCAL_EX_CONFIG_FILENAME);
	}
}
