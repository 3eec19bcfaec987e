/*
 * Application base that logs the current process name once created and, while its base context is
 * attached, installs MultiDex before initialising MobileNetworkOperators.
 */
package com.obravan.app;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;

public class BaseApplication extends VolatileApplication {

	protected static final String TAG = "Landlord";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Game Start : " + BaseUtils.getCurrentProcessName(this));
	}
	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		// Must come after super.attachBaseContext, which supplies the context MultiDex reads.
		MultiDex.install(this);
		
		MobileNetworkOperators.init(this);
	}
}
