package com.lenovo.lsf.lenovoid.toolbar;

/**
 * Builds the toolbar on the main thread for a caller on another thread.
 */
class ToolBarSetupTask implements Runnable {
	final ToolBarManager manager;

	ToolBarSetupTask(ToolBarManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.initToolBar();
	}
}
