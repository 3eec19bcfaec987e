/*
 * Measures how long the app's activities stay in use, in whole seconds, through lifecycle
 * callbacks that init registers on the Application. Pause and stop add the seconds since timeStart
 * to timeTotal and restart the clock, and resume restarts it. Destroy adds the open stretch if
 * still in the foreground, then hands the total, as a decimal string, to the listener set through
 * setOnLineImpl.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

class OnLineStatisticsClass {
	
	String TAG = "OnlineStatics";
	
	OnLineImpl impl;
	
	/**
	 * These are epoch seconds, and integer division truncates each reading. Example: resumed at
	 * 100 and paused at 160 adds 60; stopped at 162 then adds the 2 seconds since the pause.
	 */
	long timeStart = 0;
	long timeTotal = 0;
	boolean foreground = false;
	
	public OnLineStatisticsClass() {
		
	}
	
	public void init(Context context) {
		Application application = (Application)context.getApplicationContext();
		
		timeStart = System.currentTimeMillis()/1000;
		
		
		// The callbacks fire for every activity of the application, not only the one passed in, so
		// the total spans all of them.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				LogUtil.e(TAG, "onActivityStopped,Activity: " + activity.getClass().getSimpleName());
				long timeEnd = (System.currentTimeMillis() / 1000);
				timeTotal += timeEnd - timeStart;
				timeStart = System.currentTimeMillis()/1000;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				LogUtil.e(TAG, "onActivitySaveInstanceState,Activity: " + activity.getClass().getSimpleName());			
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				LogUtil.e(TAG, "onActivityResumed,Activity: " + activity.getClass().getSimpleName());

				foreground = true;
				timeStart = System.currentTimeMillis()/1000;
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				LogUtil.e(TAG, "onActivityPaused,Activity: " + activity.getClass().getSimpleName());
				foreground = false;
				long timeEnd = (System.currentTimeMillis() / 1000);
				timeTotal += timeEnd - timeStart;
				timeStart = System.currentTimeMillis()/1000;
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtil.e(TAG, "onActivityDestroyed,Activity: " + activity.getClass().getSimpleName());	
				long time = (System.currentTimeMillis()/1000);
				// Without a listener, destroy neither adds time nor reports. The total is never
				// cleared, so each destroyed activity reports the running sum.
				if(impl != null) {
					if (foreground) {
						timeTotal += time - timeStart;
					}
					timeStart  = System.currentTimeMillis()/1000;
					String duration = String.valueOf(timeTotal);
					impl.onReportDuration(duration);
				}
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				LogUtil.e(TAG, "onActivityCreated,Activity: " + activity.getClass().getSimpleName());				
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				LogUtil.e(TAG, "onActivityStarted,Activity: " + activity.getClass().getSimpleName());
			}
		});
	}

	
	public void setOnLineImpl(OnLineImpl impl) {
		this.impl = impl;
	}
	
}
