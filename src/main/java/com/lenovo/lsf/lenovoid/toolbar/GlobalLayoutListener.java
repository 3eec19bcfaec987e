package com.lenovo.lsf.lenovoid.toolbar;

import android.view.ViewTreeObserver;

/**
 * Opens the items asked for before the button had its window.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FloatToolBar toolBar;

	GlobalLayoutListener(FloatToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void onGlobalLayout() {
		if (toolBar.pendingShow && toolBar.toolBarView.getWindowToken() != null) {
			toolBar.pendingShow = false;
			toolBar.showPop2(false);
		}
	}
}
