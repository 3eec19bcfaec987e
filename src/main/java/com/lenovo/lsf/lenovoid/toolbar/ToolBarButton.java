/*
 * Builds a toolbar item shown as an icon above a one-line title. Setters return the button, so
 * calls can be chained. The view is built on the first createView call and then cached, so only
 * the icon can be changed afterwards, through updateIconDrawable.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToolBarButton extends ToolBarItem {
	private int id;
	private CharSequence title;
	private Drawable icon;
	private View view;
	private PendingIntent pendingIntent;
	private Runnable clickAction;
	private ImageView iconView;

	public ToolBarButton(Context context) {
		super(context);
	}

	public ToolBarButton setId(int id) {
		this.id = id;
		return this;
	}

	public int getItemId() {
		return this.id;
	}

	public PendingIntent getIntent() {
		return this.pendingIntent;
	}

	public ToolBarButton setClickAction(Runnable clickAction) {
		this.clickAction = clickAction;
		return this;
	}

	/**
	 * A set click action runs here and the method returns true. Without one, nothing runs and the
	 * method returns false.
	 */
	protected boolean shouldSkipIntent() {
		if (this.clickAction != null) {
			this.clickAction.run();
			return true;
		}
		return false;
	}

	public ToolBarButton setTitleRes(int resId) {
		return setTitle(getContext().getText(resId));
	}

	public ToolBarButton setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public ToolBarButton setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * iconView exists only after createView has run; before that, this call throws a
	 * NullPointerException.
	 */
	public void updateIconDrawable(Drawable drawable) {
		this.iconView.setImageDrawable(drawable);
	}

	/**
	 * Every call returns the view built by the first call, so a title or icon set later does not
	 * change it.
	 */
	public View createView(ViewGroup parent) {
		return buildView(getContext());
	}

	private View buildView(Context context) {
		// The cache check makes building happen once per button.
		if (this.view != null)
			return this.view;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(1);

		int i = 17;
		layout.setGravity(i);
		this.iconView = new ImageView(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
		this.iconView.setImageDrawable(this.icon);
		layout.addView(this.iconView, linearParams);
		TextView textView = new TextView(context);
		textView.setTextSize(12.0F);
		textView.setSingleLine();
		i = 81;
		textView.setGravity(i);
		textView.setText(this.title);
		// Text width is set to three ems, and with setSingleLine a longer title does not wrap.
		textView.setEms(3);
		// Order matters. The state list for the pressed state is matched first, and the empty list
		// after it matches any state and supplies the default color.
		int[] colors = { -24508, -1 };
		int[][] states = new int[2][];
		int[] pressedState = { 16842919 };
		states[0] = pressedState;
		states[1] = new int[0];
		ColorStateList colorStateList = new ColorStateList(states, colors);
		textView.setTextColor(colorStateList);

		LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(textView, linearParams1);
		this.view = layout;
		return this.view;
	}
}
