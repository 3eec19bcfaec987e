/*
 * Touch events alone drive the pull: moves resize the header, and the release decides whether to
 * refresh, collapse or load more. mRefreshing and mLoading keep the listener from being told twice
 * until stopRefresh or stopLoadMore clears them.
 */
package com.lenovo.lsf.pay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that is pulled down to refresh: the header (XListViewHeader) grows with the pull and,
 * let go past its height, shows refreshing and tells the listener. Reaching the end tells the
 * listener to load more when that is enabled.
 */
public class XListView extends ListView {
    /**
     * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    private XListViewHeader mHeader;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2; the header must pass this to trigger a refresh.
     */
    private int mReadyHeight;
    /**
     * -1 means no touch is being tracked; it is reset by every event other than down or move.
     */
    private float mLastY = -1;
    private boolean mPullRefresh = true;
    private boolean mPullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private IXListViewListener mListener;

    /** Told to refresh the list or load its next page. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new XListViewHeader(context);
        mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The header is added as not selectable, so taps on it are not list item clicks.
        addHeaderView(mHeader, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setState(XListViewHeader.STATE_NORMAL);
        mHeader.setVisiableHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Positive when the finger moves down the screen.
                float delta = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The move is taken over only at the list's top while the header shows or the
                // finger pulls down; returning true stops the list from scrolling meanwhile.
                if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeader.getVisiableHeight() > 0 || delta > 0)) {
                    // Upward drags shrink the header, but never below 0: height 100 with delta -36
                    // gives 80.
                    mHeader.setVisiableHeight(Math.max(0, (int) (mHeader.getVisiableHeight() + delta / PULL_RATIO)));
                    mHeader.setState(mHeader.getVisiableHeight() > mReadyHeight
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    return true;
                }
                break;
            // Covers up, cancel and any other action, each of which ends the gesture.
            default:
                mLastY = -1;
                if (mPullRefresh && !mRefreshing && mHeader.getVisiableHeight() > mReadyHeight) {
                    mRefreshing = true;
                    mHeader.setState(XListViewHeader.STATE_REFRESHING);
                    // While refreshing, the header is held at exactly the ready height until
                    // stopRefresh hides it.
                    mHeader.setVisiableHeight(mReadyHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisiableHeight(0);
                }
                // Loading more is asked for when the last visible position reaches the adapter's
                // last index; the flag blocks repeats until stopLoadMore.
                if (mPullLoad && !mLoading && getAdapter() != null
                        && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
                    mLoading = true;
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
                break;
        }
        // Reached unless the pull consumed the move, so the list still scrolls and handles clicks.
        return super.onTouchEvent(ev);
    }
}
