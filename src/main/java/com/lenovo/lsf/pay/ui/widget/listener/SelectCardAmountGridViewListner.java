/*
 * Builds a vertical layout holding an amount grid, serves as the grid's click listener, and
 * reports each new choice through GridViewCallBackListener.selectChanged. The list can be swapped
 * after setup with setListBeans, which resets the selection and installs a fresh adapter. The
 * adapter reads this class's package fields listBeans, mInflater, mContext and selectPos.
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

import com.lenovo.lsf.pay.utils.ResourceProxy;

import java.util.List;

public class SelectCardAmountGridViewListner
  implements AdapterView.OnItemClickListener
{
  SelectCardAmountGridViewListner$MyGridView gridView;
  Context mContext;
  List listBeans;
  SelectCardAmountGridViewListner$ImageAdapter mainmenu_ia;
  LayoutInflater mInflater = null;
  private int selectPos = 0;
  private int selectAmount = 0;
  /**
   * Notified after every click, once the selection fields have been updated.
   */
  private GridViewCallBackListener mCallBackListener;

  public SelectCardAmountGridViewListner(Context context, List list, GridViewCallBackListener callBackListener)
  {
    this.mContext = context;
    this.listBeans = list;
    this.mInflater = LayoutInflater.from(context);
    this.mCallBackListener = callBackListener;
  }

  /**
   * Needs initLayout to have created gridView first. Resetting the selection to 0 and installing a
   * new adapter redraws the grid with the first cell highlighted.
   */
  public void setListBeans(List list) {
    this.listBeans = list;
    this.selectPos = 0;
    this.selectAmount = 0;
    this.mainmenu_ia = new SelectCardAmountGridViewListner$ImageAdapter(this, this.mContext);
    this.gridView.setAdapter(this.mainmenu_ia);
  }

  public LinearLayout initLayout(int columnsnum) {
    LinearLayout layout = new LinearLayout(this.mContext);
    layout.setOrientation(LinearLayout.VERTICAL);
    // -1 is MATCH_PARENT for both dimensions; the grid below uses -2, WRAP_CONTENT, for its
    // height.
    layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

    this.gridView = new SelectCardAmountGridViewListner$MyGridView(this, this.mContext, null);
    this.gridView.setBackgroundResource(ResourceProxy.color(this.mContext, "com_lenovo_lsf_pay_transparent_all"));
    this.gridView.setNumColumns(columnsnum);
    this.gridView.setHorizontalSpacing(20);
    this.gridView.setVerticalSpacing(20);
    this.gridView.setGravity(Gravity.CENTER);
    // A colour of 0 is fully transparent, so only the adapter's background colours mark the
    // selection.
    this.gridView.setSelector(new ColorDrawable(0));

    this.mainmenu_ia = new SelectCardAmountGridViewListner$ImageAdapter(this, this.mContext);
    this.gridView.setAdapter(this.mainmenu_ia);
    this.gridView.setOnItemClickListener(this);
    layout.addView(this.gridView, new ViewGroup.LayoutParams(-1, -2));
    return layout;
  }

  public SelectCardAmountGridViewListner$MyGridView getGridView() {
    return this.gridView;
  }

  public List getListBeans() {
    return this.listBeans;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    this.gridView.requestFocus();
    // Returns the previously selected cell to the plain style before the new cell is highlighted.
    if (this.selectPos != -1) {
      View m = this.gridView.getChildAt(this.selectPos);
      TextView amount = (TextView)m.findViewById(ResourceProxy.id(this.mContext, "tv_select_amount"));
      m.setBackgroundColor(Color.parseColor("#ffffff"));
      amount.setTextColor(Color.parseColor("#535353"));
      RelativeLayout line = (RelativeLayout)m.findViewById(ResourceProxy.id(this.mContext, "line_select_amount"));
      line.setVisibility(0);
    }
    View m = this.gridView.getChildAt(position);
    TextView amount = (TextView)m.findViewById(ResourceProxy.id(this.mContext, "tv_select_amount"));
    m.setBackgroundColor(Color.parseColor("#0b7cda"));
    amount.setTextColor(Color.parseColor("#ffffff"));
    RelativeLayout line = (RelativeLayout)m.findViewById(ResourceProxy.id(this.mContext, "line_select_amount"));
    line.setVisibility(4);
    // For example, tapping the second cell of [30, 50] sets selectPos to 1 and selectAmount to 50.
    this.selectPos = position;
    this.selectAmount = ((Integer)this.listBeans.get(position)).intValue();
    // Called after both fields are set, so the callback sees the new value from getSelectedAmount.
    this.mCallBackListener.selectChanged();
  }

  public int getSelectedAmount() {
    // Before any tap this falls back to the first entry and stores it; an empty list makes get(0)
    // throw.
    if (this.selectAmount <= 0)
      this.selectAmount = ((Integer)this.listBeans.get(0)).intValue();
    return this.selectAmount;
  }

  public int getSelectPos() {
    return this.selectPos;
  }

  public void setSelectPos(int selectPos) {
    // Only the field changes; the highlight moves when the adapter next draws the cells.
    this.selectPos = selectPos;
  }
}
