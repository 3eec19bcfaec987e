/*
 * Holder of one amount cell's row layout and text, tied to the SelectAmountGridViewListner that
 * created it.
 */
package com.lenovo.lsf.pay.ui.widget.listener;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one amount cell.
 */
class SelectAmountGridViewListner$ViewHolder {
    final SelectAmountGridViewListner listner;
    RelativeLayout line_select_amount;
    TextView tv_select_amount;

    SelectAmountGridViewListner$ViewHolder(SelectAmountGridViewListner listner) {
        this.listner = listner;
    }
}
