/*
 * Grid adapter for SelectCardAmountGridViewListner. Each cell is inflated once and then reused
 * through a tagged holder, shows its amount followed by "元", and is highlighted when its position
 * matches the listener's selectPos.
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

/**
 * Cell adapter for SelectCardAmountGridViewListner. The listener's selected cell, 0 until a tap, is
 * drawn selected.
 */
public class SelectCardAmountGridViewListner$ImageAdapter extends BaseAdapter
{
  /**
   * The owning listener supplies listBeans, mInflater, mContext and the selected position.
   */
  final SelectCardAmountGridViewListner listner;

  public SelectCardAmountGridViewListner$ImageAdapter(SelectCardAmountGridViewListner listner, Context context)
  {
    this.listner = listner;
    // Replaces the listener's context with the one given here.
    listner.mContext = context;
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
    // New cells are inflated against the parent without being attached; the holder stored as the
    // tag lets recycled cells skip the lookups.
    SelectCardAmountGridViewListner$ViewHolder holder = null;
    if (convertView == null) {
      holder = new SelectCardAmountGridViewListner$ViewHolder(this.listner);
      convertView = (ViewGroup)this.listner.mInflater.inflate(ResourceProxy.layout(this.listner.mContext, "com_lenovo_lsf_pay_select_amount_item"), parent, false);
      holder.line_select_amount = ((RelativeLayout)convertView.findViewById(ResourceProxy.id(this.listner.mContext, "line_select_amount")));
      holder.tv_select_amount = ((TextView)convertView.findViewById(ResourceProxy.id(this.listner.mContext, "tv_select_amount")));
      convertView.setTag(holder);
    } else { holder = (SelectCardAmountGridViewListner$ViewHolder)convertView.getTag();
    }if (position == this.listner.getSelectPos()) {
      // Highlighted style for the selected position: visibility 4 (INVISIBLE) hides the cell's
      // line view.
      convertView.setBackgroundColor(Color.parseColor("#0b7cda"));
      holder.tv_select_amount.setTextColor(Color.parseColor("#ffffff"));
      holder.line_select_amount.setVisibility(4); } else {
      // Unselected cells, including recycled ones that were highlighted before, are reset to plain
      // with the line visible (0).
      convertView.setBackgroundColor(Color.parseColor("#ffffff"));
      holder.tv_select_amount.setTextColor(Color.parseColor("#535353"));
      holder.line_select_amount.setVisibility(0);
    }

    // Entries must be Integer; for example, 100 is shown as "100元".
    Integer b = (Integer)this.listner.listBeans.get(position);
    holder.tv_select_amount.setText(b + "元");

    return convertView;
  }
}
