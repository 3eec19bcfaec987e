/*
 * Manages a floating toolbar button drawn in its own window, together with the popup of items
 * beside it. The constructor loads the icons and restores the rotation and screen size from the
 * toolbar preferences. setup then adds the view to the WindowManager, checks the overlay
 * permission, creates the FloatWindowPopup and sets the first icon. The window x offset, compared
 * with halfScreenWidth, decides whether the popup opens to the left or the right and which
 * background and expanded icon are used. The position field chooses between the normal icons and
 * the edge-hidden ones, and moving the button collapses the popup first.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.PermissionCheckUntil;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

public class FloatToolBar {
	private FloatWindowPopup popup;
	ImageView toolBarView;
	private boolean initialized = false;
	WindowManager windowManager;
	private android.view.View.OnTouchListener touchListener;
	Context context;
	int halfScreenWidth;
	int screenWidth;
	private Drawable leftHideIcon;
	private Drawable rightHideIcon;
	private Drawable mainIcon;
	private Drawable mainIconUpdate;
	Drawable leftBg;
	private Drawable rightBg;
	private Drawable leftExpandIcon;
	private Drawable leftExpandIconUpdate;
	private Drawable rightExpandIcon;
	private Drawable rightExpandIconUpdate;
	private Handler handler;
	/**
	 * Static, so the permission toast is shown at most once per process across every toolbar.
	 */
	static boolean showedToast;
	/**
	 * Set when showPop2 is called before the view is attached to a window.
	 */
	boolean pendingShow = false;
	int sdkVersion = Build.VERSION.SDK_INT;
	int barRotation;
	private ToolBarPosition position = ToolBarPosition.NORMAL_POS;
	WindowManager.LayoutParams layoutParams;
	private SharedPreferences prefs;
	int screenHeight;

	public FloatToolBar(Context context) {

		// All setup sits in one try block. If a resource lookup throws, later fields such as
		// windowManager and prefs stay null.
		try {
			this.context = context;
			if(context instanceof Activity){
				LogUtil.i("FloatWindowCtrl", "---mContext is Activity-1-- " + this.context.toString());
			}
			
			Resources resources = context.getResources();
			this.leftHideIcon = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_left_hide_main_btn"));
			this.rightHideIcon = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_right_hide_main_btn"));
			this.mainIcon = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_main_btn"));
			this.mainIconUpdate = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_main_btn_update"));
			this.leftBg = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_leftbg"));
			this.rightBg = resources.getDrawable(ResourceUtil.getDrawableId(context,
					"com_lenovo_toolbar_rightbg"));
			this.leftExpandIcon = resources.getDrawable(ResourceUtil.getDrawableId(
					context, "com_lenovo_toolbar_handler_left_mainbtn_expand"));
			this.leftExpandIconUpdate = resources.getDrawable(ResourceUtil.getDrawableId(
					context, "com_lenovo_toolbar_handler_left_mainbtn_expand_update"));
			this.rightExpandIcon = resources.getDrawable(ResourceUtil.getDrawableId(
					context, "com_lenovo_toolbar_handler_right_mainbtn_expand"));
			this.rightExpandIconUpdate = resources.getDrawable(ResourceUtil.getDrawableId(
					context, "com_lenovo_toolbar_handler_right_mainbtn_expand_update"));
			
			// The display size is read first and then replaced by any size saved under
			// screen_width and screen_height.
			this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
			this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
			this.prefs = context.getSharedPreferences("toolbar", 0);
			this.windowManager = ((WindowManager) this.context.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE));
			// On API 25 the WindowManager comes from the given context instead of the application
			// context.
			if(sdkVersion == 25){
			    this.windowManager = ((WindowManager) this.context.getSystemService(
					Context.WINDOW_SERVICE));
			}
			
			
			// A saved rotation wins; with none saved, the display's current rotation is used.
			this.barRotation = this.prefs.getInt("bar_rotation", this.windowManager
					.getDefaultDisplay().getRotation());
			this.screenWidth = this.prefs.getInt("screen_width", this.screenWidth);
			this.screenHeight = this.prefs.getInt("screen_height", this.screenHeight);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void setup() {
		addToolBarView();

		checkPermission();

		popup = new FloatWindowPopup(this);
		refreshState();

		toolBarView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));

	}

	public void addToolBarView() {
		// initialized is set before addView is tried, so a second call adds no second view even if
		// the first addView failed.
		if (this.initialized) {
			return;
		}

		this.initialized = true;
		this.toolBarView = new RotatingToolBarView(this, this.context, barRotation);
		// Split point between the left and right halves. With a width of 1080 px it is 540, so an
		// x offset of 300 counts as left.
		halfScreenWidth = this.screenWidth / 2;
		// touchListener is read only here, so setTouchListener must be called before this method.
		toolBarView.setOnTouchListener(this.touchListener);
		
		LogUtil.i("FloatWindowCtrl", "---mContext is Activity-2-- " + context.toString());
		try{
			this.layoutParams = createLayoutParams();
			LogUtil.i("FloatWindowCtrl", "----addTableTip-----");
			this.windowManager.addView(this.toolBarView, this.layoutParams);
		}catch(Exception e){
			// A failed addView shows the permission toast only on API 26; on other versions the
			// failure is just logged.
			if(sdkVersion == 26){
				showPermissionToast();
			}
			LogUtil.i("FloatWindowCtrl", "=e."+e.toString());
		}
		
		

	}

	public WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// API 25 gets TYPE_PHONE. Below API 19 the type is left at the LayoutParams default.
		if (sdkVersion < 19 || sdkVersion == 25) {
			if (sdkVersion == 25) {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		} else if (sdkVersion >= 19 && sdkVersion < 25) {
			// TYPE_TOAST, used for API 19 through 24.
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else if (sdkVersion >= 26) {
			// From API 26, overlays have to use TYPE_APPLICATION_OVERLAY.
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		// The window is not focusable, so key input stays with the app behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH also delivers touches outside the button as outside events.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.format = PixelFormat.RGBA_8888;
		// The button starts at the top-left corner. moveBy and moveTo later change x and y in
		// place.
		params.x = 0;
		params.y = 0;

		LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  addToWindow--");

		return params;
	}

	private void checkPermission() {
		LogUtil.i("FloatWindowCtrl", "---permissionCheck--");
		// API 27 and up ask Settings.canDrawOverlays. On MIUI any non-zero result from
		// checkSystemAlterWindow triggers the toast; elsewhere a non-zero result matters only
		// above API 25.
		if (sdkVersion >= 27) {
			if (!Settings.canDrawOverlays(this.context))
				showPermissionToast();
		} else if (PermissionCheckUntil.isMIUI()) {
			if (PermissionCheckUntil.checkSystemAlterWindow(this.context) != 0)
				showPermissionToast();

		} else if ((PermissionCheckUntil.checkSystemAlterWindow(this.context) != 0)
				&& (sdkVersion > 25)) {
			showPermissionToast();
		}
	}

	public void showPermissionToast() {

		LogUtil.i("FloatWindowCtrl", "---showToastPermission--showedToast = " + showedToast);

		// The handler is created on the first call only, so each FloatToolBar posts at most one
		// toast task, and that task also checks the static showedToast.
		if (this.handler == null) {
			this.handler = new Handler(this.context.getMainLooper());
			this.handler.post(new PermissionToastTask(this));
		}

	}

	public void setPosition(ToolBarPosition position) {
		this.position = position;
	}

	public ToolBarPosition getPosition() {
		return this.position;
	}

	public void open() {
		showPop2(false);
	}

	public void refreshIconByOffset() {
		// Looks only at the window x against halfScreenWidth; it ignores position and the update
		// flag.
		if (layoutParams.x < halfScreenWidth)// 在左边
			toolBarView.setImageDrawable(leftExpandIcon);
		else
			// 在右边
			this.toolBarView.setImageDrawable(this.rightExpandIcon);
	}

	void showPop2(boolean postDismiss) {
		LogUtil.d("PopupToolBar", "showPop()=postDismiss=" + postDismiss);
		// Without a window token the popup has nothing to anchor to, so the request is recorded in
		// pendingShow and nothing is shown.
		if (this.toolBarView.getWindowToken() == null) {
			this.pendingShow = true;
			return;
		}

		// The popup height follows the button's current height. The background, animation and
		// anchor side then follow the left or right half.
		this.popup.setPopupHeight(this.toolBarView.getHeight());
		if (layoutParams.x < halfScreenWidth) {// 在左边
			this.popup.setPopupBackground(this.leftBg);
			this.popup.updatePopup();
			Animation animation = ToolbarResources.getLeftScaleAnimationOnly();
			this.popup.getContentView().startAnimation(animation);
			this.popup.showPopupAt(this.toolBarView, 3);
			if (UserAuthManager2.getInstance().hasUpdate())
				this.toolBarView.setImageDrawable(this.leftExpandIconUpdate);
			else
				this.toolBarView.setImageDrawable(this.leftExpandIcon);
		} else {// 在右边
			this.popup.setPopupBackground(this.rightBg);
			this.popup.updatePopup();
			Animation animation = ToolbarResources.getRightScaleAnimationOnly();
			this.popup.getContentView().startAnimation(animation);
			this.popup.showPopupAt(this.toolBarView, 5);
			if (UserAuthManager2.getInstance().hasUpdate())
				this.toolBarView.setImageDrawable(this.rightExpandIconUpdate);
			else
				this.toolBarView.setImageDrawable(this.rightExpandIcon);
		}
		// With postDismiss set, a DismissPopupTask runs on the view 2000 ms later.
		if (postDismiss)
			this.toolBarView.postDelayed(new DismissPopupTask(this), 2000L);
	}

	public void destroy() {
		// The view is removed only when it was added and is still attached. The popup, if it
		// exists, is dismissed either way.
		if ((this.toolBarView != null) && (this.toolBarView.getWindowToken() != null)
				&& (this.initialized)) {
			this.windowManager.removeView(this.toolBarView);
		}
		if (this.popup != null)
			popup.dismissPopup();
	}

	protected void updateItems(View leftView, View rightView, int width, int height) {
		// Replaces both content views and sets the popup height before updatePopup applies it.
		this.popup.setContentView(leftView, rightView);
		this.popup.setPopupWidth(-2);
		this.popup.setPopupHeight(height);
		this.popup.updatePopup();
	}

	protected void setTouchListener(View.OnTouchListener listener) {
		this.touchListener = listener;
	}

	protected void moveBy(float dx, float dy) {
		try {
			// Any open popup is closed without animation before the move. Offsets are truncated
			// toward zero: x 100 with dx 12.7 becomes 112, and dx -0.9 does not move the button.
			collapse();
			layoutParams.x = layoutParams.x + (int) dx;
			layoutParams.y = layoutParams.y + (int) dy;
			windowManager.updateViewLayout(toolBarView, layoutParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void moveTo(float x, float y) {
		try {
			collapse();
			// Absolute move; fractions are dropped, so 250.8 becomes 250.
			layoutParams.x = (int) x;
			layoutParams.y = (int) y;
			windowManager.updateViewLayout(toolBarView, layoutParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void toggle() {
		// An open popup closes with animation; a closed one opens with no delayed dismiss.
		if (this.popup.isShowing())
			closeToolBar2(true);
		else
			open();
	}

	protected void collapse() {
		closeToolBar2(false);
	}

	protected void closeToolBar2(boolean animate) {
		LogUtil.d("FloatWindowCtrl", "-------closeToolBar()-------" + popup.isShowing());
		if (this.popup.isShowing()) {

			// Only the animated close plays the scale animation; collapse passes false and skips
			// it.
			if (animate) {
				Animation animation;
				if (layoutParams.x < halfScreenWidth) {// 在左边
					animation = ToolbarResources.getLeftScaleAnimation(this);
				} else {
					animation = ToolbarResources.getRightScaleAnimation(this);
				}
				this.popup.getContentView().startAnimation(animation);
			}
			// Sets the button back to the collapsed icon before the popup is dismissed.
			setIconForState(false);

			this.popup.dismissPopup();
		}
	}

	protected void refreshState() {
		updateIcon();
	}

	/**
	 * Picks the icon from the withChildren argument, while updateIcon picks it the same way from
	 * popup.isShowing(). At a screen edge the hide icon is used whatever the update state is.
	 */
	private void setIconForState(boolean withChildren) {
		switch (this.position) {
		case NORMAL_POS:
			if (UserAuthManager2.getInstance().hasUpdate())
				if (!withChildren)
					this.toolBarView.setImageDrawable(this.mainIconUpdate);
				else if (layoutParams.x < halfScreenWidth)
					this.toolBarView.setImageDrawable(this.leftExpandIconUpdate);
				else
					this.toolBarView.setImageDrawable(this.rightExpandIconUpdate);
			else if (!withChildren)
				this.toolBarView.setImageDrawable(this.mainIcon);
			else if (layoutParams.x < halfScreenWidth)
				this.toolBarView.setImageDrawable(this.leftExpandIcon);
			else
				this.toolBarView.setImageDrawable(this.rightExpandIcon);
			break;
		case LEFT_BOUNDARY_POS:
			this.toolBarView.setImageDrawable(this.leftHideIcon);
			// FIT_END and FIT_START draw the hide icon against one side of the view.
			this.toolBarView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
		case RIGHT_BOUNDARY_POS:
			this.toolBarView.setImageDrawable(this.rightHideIcon);
			this.toolBarView.setScaleType(ImageView.ScaleType.FIT_START);
		}
	}

	/**
	 * Reads popup.isShowing(), so setup must have created the popup first.
	 */
	void updateIcon() {
		switch (this.position) {
		case NORMAL_POS:
			if (UserAuthManager2.getInstance().hasUpdate())
				if (!this.popup.isShowing())
					this.toolBarView.setImageDrawable(this.mainIconUpdate);
				else if (layoutParams.x < halfScreenWidth)
					this.toolBarView.setImageDrawable(this.leftExpandIconUpdate);
				else
					this.toolBarView.setImageDrawable(this.rightExpandIconUpdate);
			else if (!this.popup.isShowing())
				this.toolBarView.setImageDrawable(this.mainIcon);
			else if (layoutParams.x < halfScreenWidth)
				this.toolBarView.setImageDrawable(this.leftExpandIcon);
			else
				this.toolBarView.setImageDrawable(this.rightExpandIcon);
			break;
		case LEFT_BOUNDARY_POS:
			this.toolBarView.setImageDrawable(this.leftHideIcon);
			this.toolBarView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
		case RIGHT_BOUNDARY_POS:
			this.toolBarView.setImageDrawable(this.rightHideIcon);
			this.toolBarView.setScaleType(ImageView.ScaleType.FIT_START);
		}
	}
}
