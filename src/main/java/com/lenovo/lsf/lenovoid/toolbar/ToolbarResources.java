/*
 * Resolves toolbar icons and view ids by resource name through ResourceUtil on every call, and
 * builds four horizontal scale animations that are each created once and then cached in static
 * fields. The animations come in pairs: the left pair grows from a fixed left edge and the right
 * pair grows from a fixed right edge. The variants that take a FloatToolBar install a new
 * ToolbarAnimationListener on the shared cached instance at each call. The "Only" variants carry
 * no listener. Every caller in the process receives the same Animation object for a given variant.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

public class ToolbarResources {

    // toolbar element resources.
    public static Drawable getForumIcon(Context context){
        // Nothing is cached for drawables or ids; the name is looked up and a fresh Drawable is
        // fetched on each call.
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_forum"));
    }

    public static Drawable getForumUpdateIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_forum_update"));
    }

    public static int getForumId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_forum");
    }

    public static Drawable getStrategyIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_strategy"));
    }

    public static Drawable getStrategyUpdateIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_strategy_update"));
    }

    public static int getStrategyId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_strategy");
    }

    public static Drawable getCloseIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_close"));
    }

    public static int getCloseId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_close");
    }

    public static Drawable getGiftIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_gift"));
    }

    public static Drawable getGiftUpdateIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_gift_update"));
    }

    public static int getGiftId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_gift");
    }

    public static Drawable getVipIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_vip"));
    }

    public static Drawable getVipUpdateIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_vip_update"));
    }

    public static int getVipId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_vip");
    }

    public static Drawable getMineIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_mine"));
    }

    public static Drawable getMineUpdateIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"com_lenovo_toolbar_icon_mine_update"));
    }

    public static int getMineId(Context context){
        return ResourceUtil.getId(context,"com_lenovo_toolbar_id_mine");
    }

    /**
     * Created lazily on first request and kept for the life of the process, because the field is
     * static.
     */
    private static Animation scaleLeftAnimation = null;

    private static Animation scaleRightAnimation = null;

    private static Animation scaleLeftPlainAnimation = null;

    private static Animation scaleRightPlainAnimation = null;

    public static Animation getLeftScaleAnimation(FloatToolBar floatToolBar){
        if(scaleLeftAnimation == null){
            // The width scales from 1 to 1.2, so a 100 px view reaches 120 px, while the height
            // stays at 1. The x pivot of 0 relative to the view pins the left edge, so the growth
            // runs rightward. It lasts 150 ms, with an overshoot curve passed through
            // WrappingInterpolator.
            scaleLeftAnimation = new ScaleAnimation(1f,1.2f,1f,1f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
            scaleLeftAnimation.setDuration(150);
            scaleLeftAnimation.setInterpolator(new WrappingInterpolator(new OvershootInterpolator()));
        }
        // The cached instance is shared, so each call replaces the listener set by the previous
        // caller; only the most recent FloatToolBar receives the callbacks.
        scaleLeftAnimation.setAnimationListener(new ToolbarAnimationListener(floatToolBar));
        return scaleLeftAnimation;
    }

    public static Animation getRightScaleAnimation(FloatToolBar floatToolBar){
        if(scaleRightAnimation == null){
            // The x pivot of 1 relative to the view pins the right edge, so the same 20% widening
            // grows leftward.
            scaleRightAnimation = new ScaleAnimation(1f,1.2f,1f,1f, Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
            scaleRightAnimation.setDuration(150);
            scaleRightAnimation.setInterpolator(new WrappingInterpolator(new OvershootInterpolator()));
        }
        scaleRightAnimation.setAnimationListener(new ToolbarAnimationListener(floatToolBar));
        return scaleRightAnimation;
    }

    /**
     * This is the same left-anchored animation as getLeftScaleAnimation, but it is a separate
     * cached instance that never gets a listener. Starting it therefore triggers no toolbar
     * callbacks.
     */
    public static Animation getLeftScaleAnimationOnly(){
        if(scaleLeftPlainAnimation == null){
            scaleLeftPlainAnimation = new ScaleAnimation(1f,1.2f,1f,1f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
            scaleLeftPlainAnimation.setDuration(150);
            scaleLeftPlainAnimation.setInterpolator(new WrappingInterpolator(new OvershootInterpolator()));
        }
        return scaleLeftPlainAnimation;
    }

    public static Animation getRightScaleAnimationOnly(){
        if(scaleRightPlainAnimation == null){
            scaleRightPlainAnimation = new ScaleAnimation(1f,1.2f,1f,1f, Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
            scaleRightPlainAnimation.setDuration(150);
            scaleRightPlainAnimation.setInterpolator(new WrappingInterpolator(new OvershootInterpolator()));
        }
        return scaleRightPlainAnimation;

    }

}
