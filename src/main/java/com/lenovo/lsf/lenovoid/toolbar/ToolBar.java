package com.lenovo.lsf.lenovoid.toolbar;

/**
 * A toolbar holding pairs of items, one for each side of the floating button.
 */
public abstract class ToolBar {

	public abstract void addItem(ToolBarItem leftItem, ToolBarItem rightItem);

	protected abstract void initPopup();

	/**
	 * Called once the items are in place: the floating button is put up.
	 */
	public void itemsChanged() {
		initPopup();
	}

	public interface CallBack {
		boolean onCreateToolBar(ToolBar toolBar);

		boolean onPrepareToolBar(ToolBar toolBar);

		void onToolBarClosed(ToolBar toolBar);

		boolean onToolBarItemSelected(ToolBarItem item, ToolBarItem otherItem);
	}
}
