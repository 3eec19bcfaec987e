package com.lenovo.lsf.lenovoid.toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on the floating button: a tap opens or closes the items, a drag moves the button and,
 * where it is let go, decides whether it docks at an edge.
 */
class ToolBarTouchListener implements View.OnTouchListener {
	final ToolBarImpl toolBar;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	ToolBarTouchListener(ToolBarImpl toolBar) {
		this.toolBar = toolBar;
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			if (!dragging && Math.abs(x - downX) < slop && Math.abs(y - downY) < slop)
				break;
			dragging = true;
			toolBar.popup.moveBy(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				ToolBarImpl.applyBoundary(toolBar, x);
				toolBar.onAttach();
			} else {
				toolBar.refresh();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
