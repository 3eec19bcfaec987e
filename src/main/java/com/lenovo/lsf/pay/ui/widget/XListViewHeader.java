/*
 * A pull-to-refresh header view. It wraps an inflated container whose height starts at 0 and grows
 * only through setVisiableHeight. setState switches the header between an arrow, which rotates up
 * or down, and a progress bar, and it swaps the hint text to match. The last applied state is kept
 * in mState, so each transition depends on both the new state and the previous one.
 */
package com.lenovo.lsf.pay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.ResourceProxy;

public class XListViewHeader extends LinearLayout {

    /**
     * 刚开始显示
     */
    public final static int STATE_NORMAL       = 0;
    /** 松手就表现整个状态 */
    public final static int STATE_READY        = 1;
    public final static int STATE_REFRESHING   = 2;

    private LinearLayout    mContainer;
    private ImageView       mArrowImageView;
    private ProgressBar     mProgressBar;
    private TextView        mHintTextView;
    /**
     * Read by setState before it is overwritten, so the switch can tell which state it is leaving.
     */
    private int             mState             = STATE_NORMAL;
    private Context         mContext;

    private Animation       mRotateUpAnim;
    private Animation       mRotateDownAnim;

    /**
     * Duration in milliseconds, shared by both arrow rotations.
     */
    private final int       ROTATE_ANIM_DURATION = 180;

    public XListViewHeader(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        mContext = context;
        // Height 0 keeps the header collapsed until setVisiableHeight gives it room.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        // Inflated with a null parent; the container's layout params come from lp when it is added
        // below.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_listview_header"), null);
        addView(mContainer, lp);
        // Bottom gravity anchors the content to the bottom edge, so growing the height reveals the
        // header from its bottom upward.
        setGravity(Gravity.BOTTOM);

        mArrowImageView = (ImageView)findViewById(ResourceProxy.id(mContext, "xlistview_header_arrow"));

        mHintTextView = (TextView)findViewById(ResourceProxy.id(mContext, "xlistview_header_hint_textview"));
        mProgressBar = (ProgressBar)findViewById(ResourceProxy.id(mContext, "xlistview_header_progressbar"));

        // Rotates from 0 to -180 degrees around the arrow's centre; fillAfter keeps the arrow
        // flipped until clearAnimation or the down rotation resets it.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 设置下拉刷新状态
     */
    public void setState(int state) {
        // A repeated state returns early, so calling READY again during a drag does not restart
        // the animation.
        if (state == mState) return ;

        // Refreshing clears the arrow's animation, so its flipped pose does not linger, and shows
        // the progress bar; every other state shows the arrow instead.
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch(state){
        case STATE_NORMAL:
            // Only leaving READY animates the arrow back down; leaving REFRESHING just clears any
            // leftover transform.
            if (mState == STATE_READY) {
                mArrowImageView.startAnimation(mRotateDownAnim);
            }
            if (mState == STATE_REFRESHING) {
                mArrowImageView.clearAnimation();
            }
            mHintTextView.setText(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_xlistview_header_hint_normal"));
            break;
        case STATE_READY:
            // Clearing first drops any running down rotation so the up rotation starts cleanly
            // from 0 degrees.
            if (mState != STATE_READY) {
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mRotateUpAnim);
                mHintTextView.setText(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_xlistview_header_hint_ready"));
            }
            break;
        case STATE_REFRESHING:
            mHintTextView.setText(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_xlistview_header_hint_loading"));
            break;
        default:

        }

        // Saved last because the cases above compare against the previous state.
        mState = state;
    }

    /**
     * Negative heights are clamped: -15 becomes 0, while 40 makes the container 40 px tall.
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * Returns the height from the last layout pass, which can differ from a value just passed to
     * setVisiableHeight until the view is laid out again.
     */
    public int getVisiableHeight() {
        return mContainer.getHeight();
    }

}
