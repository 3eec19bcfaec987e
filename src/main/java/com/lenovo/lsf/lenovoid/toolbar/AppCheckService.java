/*
 * Runs a background service that decides whether the floating toolbar may be shown. onStartCommand
 * copies the login and show flags from the start intent into static volatile fields. When show is
 * set, it submits an AppCheckTask to a single-thread executor. checkTopActivity combines the
 * display orientation, the foreground state of this package's process and the class of the top
 * activity with showWindow, and it refreshes hasTask through updateTaskState. saveSession and
 * restoreSession release or rebuild the ToolBarManager toolbar, and exitService releases it before
 * stopping the service.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AppCheckService extends Service {
	private ArrayList list = new ArrayList();
	/**
	 * Static and volatile: every instance of the service shares these flags, and a write on the
	 * executor thread is seen at once by the main thread, and the other way round.
	 */
	private static volatile boolean topActivityShown;
	private static volatile boolean hasTask;
	private static volatile boolean userLogined;
	static volatile boolean showWindow;
	private ActivityManager activityManager;
	private ExecutorService checkExecutor;
	/**
	 * Future of the last submitted check; onStartCommand only submits another task once this one
	 * is null or done.
	 */
	private Future<?> checkFuture;
	int sdkVersion = Build.VERSION.SDK_INT;

	public void onCreate() {
		super.onCreate();
		activityManager = ((ActivityManager) getSystemService("activity"));
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent returns 1 straight away and leaves every flag and any running check as
		// they are.
		if (intent == null)
			return 1;
		// Each extra defaults to the current value, so a start that omits user_logined or show
		// keeps the previous setting.
		userLogined = intent.getBooleanExtra("user_logined", userLogined);
		showWindow = intent.getBooleanExtra("show", showWindow);
		if (showWindow && (checkFuture == null || checkFuture.isDone())){
			// A start with show set runs an AppCheckTask on the service's single-thread
			// executor unless one is still running.
			if (checkExecutor == null)
				checkExecutor = Executors.newSingleThreadExecutor();
			checkFuture = checkExecutor.submit(new AppCheckTask(this));
		}
		LogUtil.i("FloatWindowCtrl", "---AppCheckService  onStartCommand show ---"+showWindow);
		return super.onStartCommand(intent, flags, startId);
	}

	// In portrait orientation the toolbar is never shown; otherwise one of the
	// app's own activities (not a payment or third-party screen) has to be on top.
	final boolean checkTopActivity() {
		// hasTask is set true here and then recomputed by updateTaskState for each listed process.
		// With a null or empty process list it stays true, and the method returns false.
		hasTask = true;
		topActivityShown = false;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display == null || display.getWidth() >= display.getHeight()) {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
					.getRunningAppProcesses();
			if (appProcesses == null)
			{
				return false;
			}
			Iterator<ActivityManager.RunningAppProcessInfo> it = appProcesses.iterator();
			while (it.hasNext()) {
				ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
				// Only a process of this package with importance 100 is inspected. Its top task's
				// activity must match none of the listed payment or third-party class names and
				// must belong to this package.
				if (runningAppProcessInfo.importance == 100
						&& runningAppProcessInfo.processName.equals(getPackageName())) {
					List<ActivityManager.RunningTaskInfo> tInfos=manager.getRunningTasks(1);
					ActivityManager.RunningTaskInfo taskInfo = tInfos.get(0);
					ComponentName topActivity = taskInfo.topActivity;
					if (!topActivity.getClassName().contains("com.lenovo.lsf.pay.ui")
							&& !topActivity.getClassName().contains("PayOverLimitActivity")
							&& !topActivity.getClassName().contains(
									"com.lenovo.pay.mobile.ui.minewebview.HomeHtmlActivity")
							&& !topActivity.getClassName().contains(
									"com.lenovo.lsf.lenovoid.ui.minewebview.HomeHtmlActivity")
							&& !topActivity.getClassName().contains("com.lenovo.lsf.pay.plugin.yixun")
							&& !topActivity.getClassName().contains("com.payeco.android.plugin")
							&& !topActivity.getClassName().contains("com.unionpay.uppay")
							&& !topActivity.getClassName().contains("com.alipay.sdk")
							&& !topActivity.getClassName().contains("com.alipay.android.app")
							&& !topActivity.getClassName().contains("com.tencent.mm")
							&& topActivity.getPackageName().contains(getPackageName())) {
						topActivityShown = true;
					} else {
						topActivityShown = false;
					}

				} 
				// This runs for every listed process, not only the matching one.
				updateTaskState();
			}
			// Even with the app on top, the result is false unless a start intent has set show.
			boolean shouldShow = topActivityShown&&(showWindow==true);
		
			return shouldShow;
		} else {
			return false;
		}
	}

	private void updateTaskState() {
		// Starts from false, so hasTask becomes true only when a running task whose base activity
		// is in this package holds at least one activity. Only the first such task counts, and a
		// null task list leaves it false.
		hasTask = false;
		List<ActivityManager.RunningTaskInfo> tasks = this.activityManager.getRunningTasks(2147483647);
		if (tasks == null)
			return;
		for (int i = 0;i < tasks.size(); ++i) {
			ActivityManager.RunningTaskInfo taskInfo =   tasks.get(i);
			if (taskInfo == null)
				continue;
			if (!taskInfo.baseActivity.getPackageName().equals(getPackageName()))
				continue;
			hasTask = taskInfo.numActivities != 0;
			return;
		}
	}

	final boolean getAppHasTask() {
		return hasTask;
	}

	final void exitService() {
		LogUtil.i("FloatWindowCtrl", "---AppCheckService exit ---");
		// The toolbar is released before stopSelf is called.
		saveSession();
		stopSelf();
	}

	final void saveSession() {
		try {
			// On API 25 the manager is looked up with UserAuthManager2's context when that is set;
			// otherwise this service is the context. Any exception is swallowed, so a failed
			// release leaves no trace.
			if (this.sdkVersion == 25 && UserAuthManager2.getInstance().context != null) {
				ToolBarManager.getInstance(UserAuthManager2.getInstance().context).release();
			} else {
				ToolBarManager.getInstance(this).release();
			}
		} catch (Exception ex) {
		}
	}

	final void restoreSession() {
		try {
			// Chooses the context the same way saveSession does, but rebuilds the toolbar with
			// initToolBar.
			if (this.sdkVersion == 25 && UserAuthManager2.getInstance().context != null) {
				ToolBarManager.getInstance(UserAuthManager2.getInstance().context).initToolBar();
			} else {
				ToolBarManager.getInstance(this).initToolBar();
			}
		} catch (Exception ex) {
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// The executor is null if no start ever had show set. shutdown lets a running check finish
		// and accepts no new task.
		if (checkExecutor != null)
			checkExecutor.shutdown();
		LogUtil.i("FloatWindowCtrl", "---AppCheckService onDestroy --show:"+showWindow);
	}

}
