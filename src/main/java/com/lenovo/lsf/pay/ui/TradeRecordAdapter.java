/*
 * Turns one of RecordActivity's record lists into list rows; the flag passed to the constructor
 * picks the mode. True reads mChargeDataList as ChargingRecord, and false reads mBuyDataList as
 * ConsumptionRecord. The adapter keeps no data of its own, so getCount and getItem always reflect
 * the activity's current lists, and the activity calls notifyDataSetChanged after appending.
 * getView inflates the layout for its mode once per row, caches four child views in a Holder
 * stored as the row's tag, and refills them when the row is reused.
 */
package com.lenovo.lsf.pay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.pay.net.parameter.ChargingRecord;
import com.lenovo.lsf.pay.net.parameter.ConsumptionRecord;
import com.lenovo.lsf.pay.utils.ResourceProxy;

class TradeRecordAdapter extends BaseAdapter {

    private boolean mbChargeTradeRecord;
    private LayoutInflater mInflater;
    /**
     * Source of both the data lists and mContext, which is used for resource lookups.
     */
    final RecordActivity activity;

    public TradeRecordAdapter(RecordActivity activity, boolean charge) {
        this.activity = activity;
        mbChargeTradeRecord = charge;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        if (mbChargeTradeRecord) {
            return activity.mChargeDataList.size();
        } else {
            return activity.mBuyDataList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mbChargeTradeRecord) {
            return activity.mChargeDataList.get(position);
        } else {
            return activity.mBuyDataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever records are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view; both layouts are searched for
        // the same four ids, and an id missing from a layout leaves that Holder field null.
        if (convertView == null) {
            holder = new Holder();
            if (mbChargeTradeRecord) {
                convertView = mInflater.inflate(
                        ResourceProxy.layout(activity.mContext,
                                "com_lenovo_lsf_pay_traderecord_list_item"),
                        null);
            } else {
                convertView = mInflater
                        .inflate(
                                ResourceProxy
                                        .layout(activity.mContext,
                                                "com_lenovo_lsf_pay_activity_traderecord_pay_list_item"),
                                null);
            }
            holder.timeTv = (TextView) convertView.findViewById(ResourceProxy
                    .id(activity.mContext, "tv_pay_time"));
            holder.nodeIv = (ImageView) convertView.findViewById(ResourceProxy
                    .id(activity.mContext, "charge_type_icon"));
            holder.chargeAmountTv = (TextView) convertView
                    .findViewById(ResourceProxy.id(activity.mContext,
                            "tv_pay_amount"));
            holder.chargeWayTv = (TextView) convertView
                    .findViewById(ResourceProxy.id(activity.mContext,
                            "tv_product_name"));
            // The Holder is stored as the tag so that reused rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        if (mbChargeTradeRecord) {
            ChargingRecord item = (ChargingRecord) activity.mChargeDataList
                    .get(position);
            // In charge mode the time view gets the input type, the amount view gets the success
            // amount and the product-name view gets the creation date.
            holder.timeTv.setText(item.getInputType(activity));
            holder.chargeAmountTv.setText(item.getSuccessAmount());
            holder.chargeWayTv.setText(item.getCreateData());
            // The icon resource is looked up for each row, because a recycled row may have shown a
            // different record.
            int iconId = item.getPayTypeIcon(activity.mContext);
            // -1 clears the background, so a reused row does not keep the icon it had
            // before.
            if (iconId != -1) {
                holder.nodeIv.setBackgroundResource(iconId);
            } else {
                holder.nodeIv.setBackgroundResource(0);
            }
        } else {
            // Consumption rows never touch nodeIv, whatever that view shows in the consumption
            // layout.
            ConsumptionRecord item = (ConsumptionRecord) activity.mBuyDataList
                    .get(position);
            holder.timeTv.setText(item.getCreateDate());
            holder.chargeAmountTv.setText(item.getAmount());
            holder.chargeWayTv.setText(item.getWareName());
        }
        return convertView;
    }

    /**
     * Caches one row's child views; it is filled once at inflation and read back from the tag
     * afterwards.
     */
    class Holder {

        TextView timeTv;
        ImageView nodeIv;
        TextView chargeAmountTv;
        TextView chargeWayTv;
    }
}
