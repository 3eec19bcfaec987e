package com.lenovo.lsf.lenovoid.toolbar;

import android.view.animation.Animation;

/**
 * When the items' close animation ends, the button gets the icon of its new state.
 */
class ToolbarAnimationListener implements Animation.AnimationListener {
	final FloatToolBar toolBar;

	ToolbarAnimationListener(FloatToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		toolBar.updateIcon();
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
