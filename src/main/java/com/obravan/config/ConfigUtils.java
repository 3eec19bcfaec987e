package com.obravan.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obravan.payment.UserInfo;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtils {

	/**
	 * Client description sent as form fields with the game-side POSTs (payment config, update
	 * check, ex-config). The map is new on each call, so callers may add their own fields. The
	 * player and location fields are present only once a player or a location has been saved.
	 */
	public static Map<String, String> getClientInfoMap(Context context) {
		Map<String, String> params = new HashMap<String, String>();

		put(params, "pkg", context.getPackageName());
		put(params, "vc", String.valueOf(BaseUtils.getVersionCode(context)));
		put(params, "cpid", BaseUtils.getCPID(context));
		put(params, "os", String.valueOf(BaseUtils.getOsVersion()));
		put(params, "model", Build.MODEL);
		put(params, "manufacturer", Build.MANUFACTURER);
		put(params, "device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		put(params, "carrier", String.valueOf(MobileNetworkOperators.getCurrentCarrier()));
		put(params, "tag", Utils.loadUserTag(context));

		UserInfo user = Utils.loadUserInfo(context);
		if (user != null) {
			put(params, "uid", String.valueOf(user.getMemberId()));
			put(params, "exp", String.valueOf(user.getExp()));
			put(params, "pay", String.valueOf(user.getPayAmount()));
			put(params, "reg_days", String.valueOf(user.getRegisterDays()));
			put(params, "login_days", String.valueOf(user.getLoginDays()));
			put(params, "rounds", String.valueOf(user.getRounds()));
		}

		GEOInfo location = GEOUtils.getLatestLocation(context);
		if (location != null) {
			put(params, "citycode", String.valueOf(location.getCityCode()));
			put(params, "city", location.getCityName());
			put(params, "province", location.getProvinceName());
		}

		return params;
	}

	private static void put(Map<String, String> params, String key, String value) {
		params.put(key, value == null ? "" : value);
	}
}
