/*
 * Builds a grid of amount choices inside a vertical LinearLayout and serves as its click listener.
 * It tracks the chosen position and amount, which the adapter and callers read. initLayout must
 * run before clicks or getGridView. A click restyles the old and new cells directly, stores the
 * choice, and tells the hosting activity to turn off denomination input. getSelectedAmount falls
 * back to the first entry when nothing has been chosen.
 */
package com.lenovo.lsf.pay.ui.widget.listener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.pay.ui.AmountChooseActivity;
import com.lenovo.lsf.pay.utils.ResourceProxy;

import java.util.List;

public class SelectAmountGridViewListner implements AdapterView.OnItemClickListener {

    /**
     * These fields are package-visible so the adapter can read them; the adapter's constructor
     * also overwrites mContext.
     */
    Context            mContext;
    List               listBeans;
    LayoutInflater     mInflater = null;
    /**
     * Starts at 0, so the first cell counts as selected before any tap; -1 would skip the
     * un-highlight step in onItemClick.
     */
    private int        selectPos = 0;
    /**
     * A value of 0 or less means no amount has been chosen yet.
     */
    private int        selectAmount = 0;
    SelectAmountGridViewListner$MyGridView         gridView;

    public SelectAmountGridViewListner(Context context, List list) {
        this.mContext = context;
        this.listBeans = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * columnsNum sets the column count. lunch goes to the adapter and decides whether the selected
     * cell, 0 until a tap, is drawn as selected.
     */
    public LinearLayout initLayout(int columnsNum, boolean lunch) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Created with a null AttributeSet, so all grid settings come from the calls below.
        gridView = new SelectAmountGridViewListner$MyGridView(this, mContext, null);
        gridView.setBackgroundResource(ResourceProxy.color(mContext, "com_lenovo_lsf_pay_transparent_all"));
        gridView.setNumColumns(columnsNum);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);
        gridView.setGravity(Gravity.CENTER);
        // A transparent selector leaves the manually set background colours as the only mark of
        // selection.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // lunch is passed to the adapter as defaultSelect and controls whether the initial
        // selectPos cell is drawn highlighted.
        SelectAmountGridViewListner$ImageAdapter mainmenu_ia = new SelectAmountGridViewListner$ImageAdapter(this, mContext, lunch);
        gridView.setAdapter(mainmenu_ia);
        gridView.setOnItemClickListener(this);

        layout.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public SelectAmountGridViewListner$MyGridView getGridView() {
        return gridView;
    }

    public List getListBeans() {
        return listBeans;
    }

    /**
     * mContext must be an AmountChooseActivity, or the cast on the next line throws.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AmountChooseActivity) mContext).setInputDeno(false);
        gridView.requestFocus();
        // Returns the previously selected cell to the plain style before the new cell is
        // highlighted.
        if(selectPos!=-1)
        {
            View m = gridView.getChildAt(selectPos);
            TextView amount = (TextView) m.findViewById(ResourceProxy.id(mContext, "tv_select_amount"));
            m.setBackgroundColor(Color.parseColor("#ffffff"));
            amount.setTextColor(Color.parseColor("#535353"));
            RelativeLayout line = (RelativeLayout) m.findViewById(ResourceProxy.id(mContext, "line_select_amount"));
            line.setVisibility(View.VISIBLE);
        }
        View m = gridView.getChildAt(position);
        TextView amount = (TextView) m.findViewById(ResourceProxy.id(mContext, "tv_select_amount"));
        m.setBackgroundColor(Color.parseColor("#0b7cda"));
        amount.setTextColor(Color.parseColor("#ffffff"));
        RelativeLayout line = (RelativeLayout) m.findViewById(ResourceProxy.id(mContext, "line_select_amount"));
        line.setVisibility(View.INVISIBLE);
        // For example, tapping the third cell of [10, 20, 50] sets selectPos to 2 and selectAmount
        // to 50.
        selectPos = position;
        selectAmount = (Integer) listBeans.get(position);

    }

    public int getSelectedAmount() {
        // With no tap yet and the list [10, 20, 50], this returns 10 and stores it; an empty list
        // makes get(0) throw.
        if(selectAmount<=0)
            selectAmount = (Integer) listBeans.get(0);
        return selectAmount;
    }

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * Only the field changes; cells pick up the new position the next time the adapter draws them.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

}
