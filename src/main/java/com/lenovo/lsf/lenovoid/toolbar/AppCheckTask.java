package com.lenovo.lsf.lenovoid.toolbar;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Checks once a second, while the toolbar is wanted, whether it may show: up over the game's own
 * screens, down over pay and other apps' screens, and the service ends when the game has no task
 * left.
 */
class AppCheckTask implements Runnable {
	final AppCheckService service;

	AppCheckTask(AppCheckService service) {
		this.service = service;
	}

	public void run() {
		boolean shown = true;
		while (AppCheckService.showWindow) {
			if (service.checkTopActivity()) {
				if (!shown) {
					service.restoreSession();
					shown = true;
				}
			} else if (!service.getAppHasTask()) {
				service.exitService();
				return;
			} else if (shown) {
				service.saveSession();
				shown = false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogUtil.i("FloatWindowCtrl", "---AppCheckTask interrupted---");
				return;
			}
		}
	}
}
