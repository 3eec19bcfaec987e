/*
 * Loads the asset file obravan.json once, parses it as JSON and caches it in a static field for
 * later callers.
 */
package com.obravan.config;

import android.content.Context;
import android.util.Log;

import com.obravan.sdk.common.utils.Utils;

import org.json.JSONObject;

public class ConfigManager {
	
	private static final String SDK_CONFIG_FILE = "obravan.json";

	private static final String TAG = "Landlord";
	
	private static JSONObject _config;
	
	public static JSONObject getConfig(Context context){
		if(_config == null){
			try {
				String ret = Utils.getFromAssets(context, SDK_CONFIG_FILE);
				_config = new JSONObject(ret);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Load Config Error => " + e.getMessage());
				// Nothing is cached on failure, so the next getConfig call tries the asset again.
				throw new IllegalArgumentException("Load Config Error!");
			}
		}
		
		return _config;
	}
	
	public static String getUpdateUrl(Context context) {
		try {
			return getConfig(context).getString("UPDATE_URL");
		} catch (Exception e) {
			// A missing key and a failed config load both end here and surface as
			// IllegalArgumentException.
			String errMsg = "CONFIG ERROR : UPDATE_URL NOT FOUND" + e.getMessage();
			Log.e(TAG, errMsg);
			throw new IllegalArgumentException(errMsg);
		}
	}
}
