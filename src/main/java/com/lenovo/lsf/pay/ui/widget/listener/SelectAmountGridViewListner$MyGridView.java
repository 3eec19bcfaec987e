package com.lenovo.lsf.pay.ui.widget.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The amount grid, as tall as all its rows, for it sits in a scrolling screen.
 */
public class SelectAmountGridViewListner$MyGridView extends GridView {
    final SelectAmountGridViewListner listner;

    public SelectAmountGridViewListner$MyGridView(SelectAmountGridViewListner listner, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listner = listner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
