/*
 * Holds the toolbar items as two index-matched lists, one laid out for a popup on the left and one
 * for the right, and drives a FloatToolBar with them. The constructor creates the FloatToolBar
 * with its ToolBarTouchListener and reads the toolbar height, which also sets the static
 * sToolBarHeight. refresh rebuilds both popup layouts only after the items have changed, then
 * toggles the popup. updateBoundary, reached through applyBoundary, sets the button's edge
 * position from an x coordinate.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

import java.util.ArrayList;

class ToolBarImpl extends ToolBar {
	private ArrayList leftItems = new ArrayList();
	private ArrayList rightItems = new ArrayList();
	private Context context;
	private boolean itemsChanged = false;
	FloatToolBar popup;
	private int toolBarWidth;
	private int toolBarHeight;
	/**
	 * Static, so every boundary check uses the height of the last ToolBarImpl constructed.
	 */
	static int sToolBarHeight;
	int screenWidth;

	// Lets the touch listener update the boundary position of the toolbar.
	static void applyBoundary(ToolBarImpl toolBar, float x) {
		toolBar.updateBoundary(x);
	}

	public ToolBarImpl(Context context) {
		this.context = context;
		this.popup = new FloatToolBar(this.context);
		this.popup.setTouchListener(new ToolBarTouchListener(this));
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		this.screenWidth = displayMetrics.widthPixels;
		this.toolBarHeight = ((int) context.getResources().getDimension(
				ResourceUtil.getDimenId(context, "com_lenovo_toolbar_height")));
		sToolBarHeight = this.toolBarHeight;
	}

	@Override
	public void addItem(ToolBarItem leftItem, ToolBarItem rightItem) {
		// Adds one pair. The two lists always grow together, so index i holds both sides of one
		// item.
		this.itemsChanged = true;
		this.leftItems.add(leftItem);
		this.rightItems.add(rightItem);
	}

	void removeItem(int itemId) {
		// Matches on the left item's id and removes that index from both lists. Only the first
		// match is removed, and an unknown id changes nothing.
		int i = 0;
		while (i < this.leftItems.size()) {
			if (((ToolBarItem) this.leftItems.get(i)).getItemId() == itemId) {
				this.leftItems.remove(i);
				this.rightItems.remove(i);
				break;
			}
			++i;
		}
	}

	void refresh() {
		LogUtil.i("123456", "toogleToolBar.itemChanged=" + this.itemsChanged + "  toolBarWidth = "
				+ this.toolBarWidth + "  toolBarHeight = " + this.toolBarHeight);

		// Arguments are evaluated left to right, so toolBarWidth is read after both builders have
		// set it to height times item count; 4 items at 120 px give 480.
		if (this.itemsChanged) {
			this.popup.updateItems(buildLeftLayout(), buildRightLayout(), this.toolBarWidth,
					this.toolBarHeight);
			this.itemsChanged = false;
		}

		// Toggles even when nothing changed, so each refresh opens or closes the popup.
		this.popup.toggle();
	}

	final void onAttach() {
		this.popup.refreshState();
	}

	final void onDetach() {
		this.popup.updateIcon();
	}

	protected void initPopup() {
		this.popup.setup();
	}

	public void updateIcon() {
		this.popup.refreshIconByOffset();
	}

	public void setItemIcon(int itemId, Drawable drawable) {
		for (int i = 0; i < this.leftItems.size(); ++i) {
			// Every item must be a ToolBarButton or the cast throws. A left match is updated and
			// the loop goes on; the loop stops at the first right match.
			if (((ToolBarButton) this.leftItems.get(i)).getItemId() == itemId) {
				((ToolBarButton) this.leftItems.get(i)).updateIconDrawable(drawable);
			}
			if (((ToolBarButton) this.rightItems.get(i)).getItemId() != itemId)
				continue;
			((ToolBarButton) this.rightItems.get(i)).updateIconDrawable(drawable);
			return;
		}
	}

	private View buildLeftLayout() {
		
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int i = this.leftItems.size();
		// Width is height times item count, so 3 items at 100 px give 300.
		this.toolBarWidth = (this.toolBarHeight * i);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT); //width, height
		linearParams.gravity = 16;
		int j = 0;
		while (j < i) {
			ToolBarItem item = (ToolBarItem) this.leftItems.get(j);
			View view = item.createView(layout);
			view.setOnClickListener(new ItemClickListener(this, item));
			layout.addView(view, linearParams);
			++j;
		}
		
		return layout;
	}

	private View buildRightLayout() {
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int i = this.rightItems.size();
		this.toolBarWidth = (this.toolBarHeight * i);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT); //width, height
		linearParams.gravity = 16;
		int j = 0;
		while (j < i) {
			ToolBarItem item = (ToolBarItem) this.rightItems.get(j);
			View view = item.createView(layout);
			view.setOnClickListener(new ItemClickListener(this, item));
			layout.addView(view, linearParams);
			++j;
		}
		return layout;
	}

	protected void hidePopup() {
		this.popup.destroy();
	}

	protected int getItemCount() {
		return this.leftItems.size();
	}

	private void updateBoundary(float x) {
		// Anything within one toolbar height of an edge counts as that edge. With a width of 1080
		// and a height of 120, x 50 is left, x 1000 is right (above 960), and x 500 is normal.
		if (x < sToolBarHeight)
			this.popup.setPosition(ToolBarPosition.LEFT_BOUNDARY_POS);
		else if (x > this.screenWidth - sToolBarHeight)
			this.popup.setPosition(ToolBarPosition.RIGHT_BOUNDARY_POS);
		else
			this.popup.setPosition(ToolBarPosition.NORMAL_POS);
	}
}
