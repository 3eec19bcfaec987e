/*
 * Shows the details of one record passed in the launching intent. The int extra "record_type"
 * picks a charge record (0, also the default when the extra is missing) or a consumption record
 * (any other value), and "record_data" carries the serialized record itself. onCreate reads the
 * type, casts the record and sets the matching layout before initView fills its text views, since
 * the view lookups need that layout in place. getCustomTitle picks its title from the same type.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lsf.pay.net.parameter.ChargingRecord;
import com.lenovo.lsf.pay.net.parameter.ConsumptionRecord;
import com.lenovo.lsf.pay.utils.ResourceProxy;

public class RecordDetailActivity  extends BaseActivity{
   private static final String TAG = "RecordDetailActivity";
   /**
    * 0 is the value VBCenterActivity.chargeRecord sends as "record_type", while payRecord sends 1.
    */
   private static final int CHARGE = 0;
   private ConsumptionRecord payRecord;
   private ChargingRecord chargeRecord;
   private int type = CHARGE;
   private Context mContext;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       mContext =this;
       type = getIntent().getIntExtra("record_type", CHARGE);
       if(type == CHARGE){
           // The cast must match the type: a ConsumptionRecord sent with type 0 throws
           // ClassCastException here.
           chargeRecord = (ChargingRecord)(getIntent().getSerializableExtra("record_data"));
           setContentView(ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_record_chargedetail"));
       }else {
           payRecord = (ConsumptionRecord)(getIntent().getSerializableExtra("record_data"));
           setContentView(ResourceProxy.layout(mContext,"com_lenovo_lsf_pay_activity_record_paydetail"));
       }
       initView();
       
   }
   
   @Override
   protected void onResume() {
       super.onResume();
   
   }
   
   /**
    * Runs only from onCreate after setContentView, so the ids resolve against the layout chosen
    * for the same type.
    */
   private void initView(){ 
       if(type == CHARGE){
           TextView hotloId = (TextView)findViewById(ResourceProxy.id(mContext, "orderid_tv"));
           TextView accountId = (TextView)findViewById(ResourceProxy.id(mContext, "charge_type"));
           TextView chargeMount = (TextView)findViewById(ResourceProxy.id(mContext, "charge_mount"));
           TextView chargeTime = (TextView)findViewById(ResourceProxy.id(mContext, "charge_datetime"));

           hotloId.setText(chargeRecord.getOrderId());
           accountId.setText(chargeRecord.getInputType(this));
           chargeMount.setText(chargeRecord.getSuccessAmount());
           chargeTime.setText(chargeRecord.getCreateData());
       }else {
           TextView hotloId = (TextView)findViewById(ResourceProxy.id(mContext, "orderid_tv"));
           TextView productName = (TextView)findViewById(ResourceProxy.id(mContext, "product_name"));
           TextView payMount = (TextView)findViewById(ResourceProxy.id(mContext, "pay_mount"));
           // Both layouts use the id "charge_datetime" for the date view.
           TextView payTime = (TextView)findViewById(ResourceProxy.id(mContext, "charge_datetime"));

           hotloId.setText(payRecord.getOrderId());
           productName.setText(payRecord.getWareName());
           payMount.setText(payRecord.getSuccessAmount());
           payTime.setText(payRecord.getCreateDate());
       }
   }
   
   @Override
   public String getCustomTitle() {
       // type starts as CHARGE, so this returns the charge title until onCreate has read a
       // different type.
       if(type == CHARGE){
           return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_charge_detail"));
       }else {
           return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_detail"));
       }
   }
}
