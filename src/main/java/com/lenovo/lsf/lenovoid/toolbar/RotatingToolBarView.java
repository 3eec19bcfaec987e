/*
 * An ImageView for the floating toolbar that keeps the owner's screen size and window position in
 * step with display rotation. It acts when its layout changes, or when the configuration changes
 * while it is visible and the rotation differs. It then builds a matrix that turns the old screen
 * frame into the new one and maps the toolbar's x and y through it. Finally it swaps the stored
 * screen dimensions and asks the owner to refresh.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Display;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

@SuppressLint("ViewConstructor")
class RotatingToolBarView extends ImageView {

    final FloatToolBar owner;
    /**
     * Display rotation constant, in quarter turns, that the owner's current coordinates and screen
     * size refer to.
     */
    int rotation;

    Matrix rotationMatrix;

    public RotatingToolBarView(FloatToolBar toolBar, Context context, int rotation) {
        super(context);
        rotationMatrix = new Matrix();
        owner = toolBar;
        this.rotation = rotation;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.d("PopupToolBar", "onLayout()=");
        if (changed) {
            Display disp = owner.windowManager.getDefaultDisplay();
            int currentRotation = disp.getRotation();
            applyRotation(currentRotation);
            owner.refreshState();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("PopupToolBar", "onConfigurationChanged()=");
        // A hidden view skips the update; the next changed layout applies the rotation instead.
        if (!isShown()) {
            return;
        }
        Display disp = owner.windowManager.getDefaultDisplay();
        int currentRotation = disp.getRotation();
        if (currentRotation != rotation) {
            applyRotation(currentRotation);
            owner.refreshState();
        }
    }

    private void applyRotation(int currentRotation) {
        // Compute current Rotation
        rotationMatrix.reset();
        // Rotates by the change in quarter turns, negated: going from rotation 0 to 1 gives -90
        // degrees.
        rotationMatrix.setRotate(-(currentRotation - rotation) * 90);
        // rotate the screen size
        RectF r1 = new RectF(0, 0, owner.screenWidth, owner.screenHeight);
        // Rotating about the origin moves the frame into negative space: a 1080 by 1920 frame
        // turned -90 degrees maps to left 0, top -1080, right 1920, bottom 0.
        rotationMatrix.mapRect(r1);
        // move the rotated area back to the origin
        rotationMatrix.postTranslate(0.0F - r1.left, 0.0F - r1.top);
        // rotate the toolbar position with the screen
        float[] whence = new float[]{owner.layoutParams.x, owner.layoutParams.y};
        rotationMatrix.mapPoints(whence);
        owner.layoutParams.x = (int) whence[0];
        owner.layoutParams.y = (int) whence[1];

        // In the example the owner's size becomes 1920 by 1080, and the half width, 960, is
        // recomputed from it.
        owner.screenWidth = (int) r1.width();
        owner.screenHeight = (int) r1.height();
        owner.halfScreenWidth = owner.screenWidth / 2;
        rotation = currentRotation;
        owner.barRotation = currentRotation;
    }
}
