package com.lenovo.lsf.lenovoid.toolbar;

import android.view.View;

/**
 * An item's tap: the items close and the item does its work.
 */
class ItemClickListener implements View.OnClickListener {
	final ToolBarImpl toolBar;
	final ToolBarItem item;

	ItemClickListener(ToolBarImpl toolBar, ToolBarItem item) {
		this.toolBar = toolBar;
		this.item = item;
	}

	public void onClick(View v) {
		toolBar.popup.collapse();
		item.sendIntent();
	}
}
