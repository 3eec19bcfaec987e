package com.lenovo.lsf.lenovoid.toolbar;

/**
 * Takes the toolbar's windows down on the main thread for a caller on another thread.
 */
class ToolBarTeardownTask implements Runnable {
	final ToolBarManager manager;

	ToolBarTeardownTask(ToolBarManager manager) {
		this.manager = manager;
	}

	public void run() {
		ToolBarManager.hidePanel(manager);
	}
}
