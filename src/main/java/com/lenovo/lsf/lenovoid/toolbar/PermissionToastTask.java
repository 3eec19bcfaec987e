/*
 * Shows the overlay-permission toast on the toolbar's context once per process, and skips it when
 * FloatToolBar.showedToast is already set.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.os.Build;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.utility.ToastUtils;

class PermissionToastTask implements Runnable {
	final FloatToolBar toolBar;

	PermissionToastTask(FloatToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void run() {
		if (FloatToolBar.showedToast)
			return;
		// API 26 and up show the toast through ToastUtils; older versions call Toast directly.
		if (Build.VERSION.SDK_INT >= 26) {
			LogUtil.i("FloatWindowCtrl", "1---showToastPermission--showedToast = "
					+ FloatToolBar.showedToast);
			ToastUtils.makeText(this.toolBar.context, "请在设置-应用权限管理中允许显示悬浮窗", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.i("FloatWindowCtrl", "2---showToastPermission--showedToast = "
					+ FloatToolBar.showedToast);
			Toast.makeText(this.toolBar.context, "请在设置-应用权限管理中允许显示悬浮窗", Toast.LENGTH_SHORT).show();
		}
		// Set after showing, so any later task returns at once.
		FloatToolBar.showedToast = true;
	}
}
