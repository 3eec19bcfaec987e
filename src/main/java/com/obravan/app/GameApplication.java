/*
 * Application entry that forwards process lifecycle events to singleton managers and keeps itself
 * in a static field for getInstance. Every manager gets onApplicationCreate, but only
 * AccountManager, PaymentManager and ADManager get the earlier attach call. Only AccountManager
 * hears about low memory, memory trimming and configuration changes.
 */
package com.obravan.app;

import android.content.Context;
import android.content.res.Configuration;

import com.obravan.account.AccountManager;
import com.obravan.payment.PaymentManager;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.plugins.feedback.FeedbackManager;
import com.obravan.plugins.ota.OTAManager;
import com.obravan.plugins.push.PushManager;
import com.obravan.plugins.share.ShareManager;
import com.obravan.sdk.common.net.OkHttpUtils;

public class GameApplication extends BaseApplication {

	/**
	 * Set in attachBaseContext as well as onCreate, so getInstance returns this object from the
	 * attach step onward; before that it is null.
	 */
	private static GameApplication _instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		// HTTP client setup runs first, ahead of every manager's create hook.
		OkHttpUtils.init(this);
		OTAManager.getInstance().onApplicationCreate(this);
		AnalyticsManager.getInstance().onApplicationCreate(this);
		AccountManager.getInstance().onApplicationCreate(this);
		PaymentManager.getInstance().onApplicationCreate(this);
		FeedbackManager.getInstance().onApplicationCreate(this);
		PushManager.getInstance().onApplicationCreate(this);
		ADManager.getInstance().onApplicationCreate(this);
		ShareManager.getInstance().onApplicationCreate(this);
	}
	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		_instance = this;
		AccountManager.getInstance().onApplicationAttachBaseContext(this, base);
		PaymentManager.getInstance().onApplicationAttachBaseContext(this, base);
		ADManager.getInstance().onApplicationAttachBaseContext(this,base);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AccountManager.getInstance().onApplicationLowMemory(this);
	}
	
	@Override
	public void onTrimMemory(int level) {
		// The trim level is passed through unchanged to AccountManager.
		super.onTrimMemory(level);
		AccountManager.getInstance().onApplicationTrimMemory(this, level);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AccountManager.getInstance().onApplicationConfigurationChanged(this, newConfig);
	}
	
	public static GameApplication getInstance(){
		return _instance;
	}
}
