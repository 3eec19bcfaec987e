/*
 * Grid adapter for SelectAmountGridViewListner. It draws each amount cell from the owning
 * listener's listBeans, mInflater and mContext, and shows the amount followed by "元". The cell at
 * the listener's selectPos is drawn highlighted, but only when defaultSelect is true.
 */
package com.lenovo.lsf.pay.ui.widget.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.ResourceProxy;

public class SelectAmountGridViewListner$ImageAdapter extends BaseAdapter
{
  /**
   * The owning listener supplies the data list, the inflater, the context and the selected
   * position.
   */
  final SelectAmountGridViewListner listner;
  private boolean defaultSelect;

  public SelectAmountGridViewListner$ImageAdapter(SelectAmountGridViewListner listner, Context context, boolean defaultSelect)
  {
    this.listner = listner;
    // Writes the context into the listener, replacing the one it was built with.
    listner.mContext = context;
    this.defaultSelect = defaultSelect;
  }

  public int getCount() {
    return this.listner.listBeans.size();
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Holder pattern: a new cell is inflated once against the parent for its layout params, not
    // attached, and its holder is stored as the tag so recycled cells skip findViewById.
    SelectAmountGridViewListner$ViewHolder holder = null;
    if (convertView == null) {
      holder = new SelectAmountGridViewListner$ViewHolder(this.listner);
      convertView = (ViewGroup)this.listner.mInflater.inflate(ResourceProxy.layout(this.listner.mContext, "com_lenovo_lsf_pay_select_amount_item"), parent, false);
      holder.line_select_amount = ((RelativeLayout)convertView.findViewById(ResourceProxy.id(this.listner.mContext, "line_select_amount")));
      holder.tv_select_amount = ((TextView)convertView.findViewById(ResourceProxy.id(this.listner.mContext, "tv_select_amount")));
      convertView.setTag(holder);
    } else { holder = (SelectAmountGridViewListner$ViewHolder)convertView.getTag();
    }if ((position == this.listner.getSelectPos()) && (this.defaultSelect)) { convertView.setBackgroundColor(Color.parseColor("#0b7cda"));
      // The cell is highlighted only if both conditions hold; with selectPos 0 and defaultSelect
      // false, every cell is plain. Visibility 4 is INVISIBLE and 0 is VISIBLE.
      holder.tv_select_amount.setTextColor(Color.parseColor("#ffffff"));
      holder.line_select_amount.setVisibility(4); } else {
      // Every other cell is reset to plain, so a recycled view that was highlighted earlier does
      // not keep its highlight.
      convertView.setBackgroundColor(Color.parseColor("#ffffff"));
      holder.tv_select_amount.setTextColor(Color.parseColor("#535353"));
      holder.line_select_amount.setVisibility(0);
    }

    // List entries must be Integer or the cast throws; for example, 50 is shown as "50元".
    Integer b = (Integer)this.listner.listBeans.get(position);
    holder.tv_select_amount.setText(b + "元");

    return convertView;
  }
}
