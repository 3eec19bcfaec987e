/*
 * Runnable that closes the toolbar's items by calling closeToolBar2(true).
 */
package com.lenovo.lsf.lenovoid.toolbar;

class DismissPopupTask implements Runnable {
	final FloatToolBar toolBar;

	DismissPopupTask(FloatToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void run() {
		toolBar.closeToolBar2(true);
	}
}
