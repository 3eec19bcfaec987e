/*
 * Holder of one card amount cell's row layout and text, tied to the
 * SelectCardAmountGridViewListner that created it.
 */
package com.lenovo.lsf.pay.ui.widget.listener;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one amount cell.
 */
class SelectCardAmountGridViewListner$ViewHolder {
    final SelectCardAmountGridViewListner listner;
    RelativeLayout line_select_amount;
    TextView tv_select_amount;

    SelectCardAmountGridViewListner$ViewHolder(SelectCardAmountGridViewListner listner) {
        this.listner = listner;
    }
}
