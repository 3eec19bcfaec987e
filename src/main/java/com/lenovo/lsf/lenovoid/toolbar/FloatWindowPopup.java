/*
 * Wraps a PopupWindow that shows the floating toolbar's item panel beside the toolbar button, and
 * passes width, height and background changes on to it. The constructor builds the popup at once,
 * reading the status-bar height from system resources and taking the owner's context and left
 * background. showPopupAt records which side was used. On the left, and on the right below SDK 28,
 * it shows the PopupWindow. On the right at SDK 28 or higher it instead adds the container view
 * straight to the owner's WindowManager, next to the anchor. dismissPopup uses the stored gravity
 * to undo whichever path was taken, and the shown flag keeps either call from acting twice.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

@SuppressWarnings("deprecation")
class FloatWindowPopup {
    /**
     * Toolbar that supplies the context, window manager, layout params, SDK version and default
     * background used by this popup.
     */
    final FloatToolBar owner;
    /**
     * Side of the last show, compared with Gravity.LEFT and Gravity.RIGHT; dismissPopup reads it
     * to decide whether the container must also be removed from the window manager.
     */
    int gravity;
    /**
     * Set only after a show finishes without throwing, and cleared in dismissPopup; isShowing
     * reports this flag rather than asking the PopupWindow.
     */
    private boolean shown;
    private PopupWindow popupWindow;
    private int popupHeight;
    private Drawable popupBackground;
    int statusBarHeight;
    /**
     * View that is added directly to the window manager on the right-side path at SDK 28 or
     * higher; setPopupBackground also paints it.
     */
    private View containerView;

    public FloatWindowPopup(FloatToolBar toolBar) {
        owner = toolBar;
        // Fallback height in pixels, kept if createPopup cannot find the system status_bar_height
        // dimension, so it must be set before createPopup runs.
        statusBarHeight = 90;
        // Runs after owner is assigned, because createPopup reads the owner's context and
        // background.
        createPopup();
    }

    /**
     * set popwindows width
     */
    public void setPopupWidth(int w) {
        if (popupWindow != null) {
            popupWindow.setWidth(w);
        }
    }

    public void updatePopup() {
        if (popupWindow != null) {
            popupWindow.update();
        }
    }

    /**
     * 创建一个popupwindow浮动窗口
     */
    private void createPopup() {
        // 读取系统状态栏高度
        @SuppressLint("InternalInsetResource")
        int statusBarHeightSystem = owner.context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and then the constructor's
        // default stays.
        if (statusBarHeightSystem > 0) {
            statusBarHeight = owner.context.getResources().getDimensionPixelSize(
                    statusBarHeightSystem);
        }
        // create the popup window
        popupWindow = new PopupWindow(owner.context);

        // set the background
        @SuppressWarnings("ResourceType")
        Drawable bgcolor = owner.leftBg;
        // The owner's left background is the starting background until setPopupBackground replaces
        // it.
        popupWindow.setBackgroundDrawable(bgcolor);

        // the popup window can be touched
        popupWindow.setTouchable(true);

        // the popup window does not take the focus
        popupWindow.setFocusable(false);

        // touching outside the window does not dismiss it
        popupWindow.setOutsideTouchable(false);

        // setAttachedInDecor exists only from LOLLIPOP_MR1; passing false stops the popup from
        // being laid out inside the parent's decor frame.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(false);
        }
    }

    /**
     * set the height of the window
     */
    final void setPopupHeight(int h) {
        // The height is stored even when there is no popup to apply it to.
        popupHeight = h;
        if (popupWindow != null) {
            popupWindow.setHeight(h);
        }
    }

    public void setPopupBackground(Drawable bg) {
        popupBackground = bg;
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(bg);
        }
        if (containerView != null) {
            // The container gets the same drawable, because on the SDK 28 right-side path it is
            // shown without the PopupWindow and its background.
            containerView.setBackgroundDrawable(popupBackground);
        }
    }

    public View getContentView() {
        // No null check here; the constructor always creates popupWindow, so it is non-null once
        // construction finishes.
        return popupWindow.getContentView();
    }

    /**
     * 设置弹出窗口的布局模板View
     */
    public void setContentView(View view, View mtoolbarContainer) {
        // The container is stored apart from the popup content, because the SDK 28 right-side path
        // adds the container, not view, to the window manager.
        containerView = mtoolbarContainer;
        if (popupWindow != null) {
            popupWindow.setContentView(view);
        }
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * 将弹出窗口隐藏
     */
    public void dismissPopup() {
        // The early return keeps removeView from being called for a container that was never
        // added.
        if (!shown) {
            return;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Mirrors showPopupAt: on this path the panel was added as its own window, so
            // dismissing the PopupWindow alone would leave it on screen.
            if (gravity == Gravity.RIGHT && owner.sdkVersion >= 28) {
                LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  dismiss--");
                owner.windowManager.removeView(containerView);
            }
            shown = false;
        }
    }

    /**
     * 设置出现的位置
     */
    public void showPopupAt(View v, int gravity) {
        this.gravity = gravity;
        LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--Width = " + v.getWidth());
        LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--1");
        try {
            // A call while already shown does nothing, so the container is never added to the
            // window manager twice.
            if (!shown) {
                LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--2");
                if (gravity == Gravity.LEFT) {
                    LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--3");
                    // Shown at the left edge of the anchor's window and shifted right by the
                    // anchor's width, so the panel sits just past the button.
                    popupWindow.showAtLocation(v, Gravity.LEFT, v.getWidth(), 0);
                }
                if (gravity == Gravity.RIGHT) {
                    if (owner.sdkVersion >= 28) {
                        LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--4");
                        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the
                        // panel's natural width before it has a window.
                        containerView.measure(0, 0);
                        int popWidth = containerView.getMeasuredWidth();
                        WindowManager.LayoutParams toolBarParams = owner.createLayoutParams();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Puts the panel's right edge on the anchor's left edge. An anchor at
                        // screen x 900 with a panel 300 pixels wide gives x = 600; y copies the
                        // toolbar window's own y.
                        toolBarParams.x = location[0] - popWidth;
                        toolBarParams.y = owner.layoutParams.y;
                        owner.windowManager.addView(containerView, toolBarParams);
                    } else {
                        LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation--5");
                        // With Gravity.RIGHT the x offset is counted in from the right edge, so
                        // the panel sits the anchor's width away from that side.
                        popupWindow.showAtLocation(v, Gravity.RIGHT, v.getWidth(), 0);
                    }
                }
                // Reached only if nothing above threw; after a failure shown stays false, so a
                // later call tries again.
                shown = true;
            }
        } catch (Exception e) {
            // Any exception from showing or adding the window is logged and swallowed; the caller
            // can see the failure only because isShowing stays false.
            LogUtil.i("FloatWindowCtrl", "---MyPopupWindow  showAtLocation failed: " + e);
        }
    }
}
