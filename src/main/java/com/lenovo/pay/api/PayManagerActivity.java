/*
 * Screen that hosts one payment. onCreate decodes the input_param query string, copies st,
 * lenovoID and userName into the shared MessageParams singleton, and hands the raw string and
 * LenovoPayApi's static callback to its PayProxy. After that, activity results, key presses and
 * destruction are forwarded to the same proxy. onResult sets the activity result and closes the
 * screen with the pay animations, and the remaining lifecycle overrides only log.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.message.parameter.MessageParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 *支付管理Activity
 *
 */
public class PayManagerActivity extends Activity {
    private static final String TAG = "PayManagerActivity";

    private String lenovoID;
	private String userName;
	private String st;

    private static final String TAG_AND   = "&";
    private static final String TAG_EQUALS    = "=";
	/**
	 * One proxy per activity instance; it keeps the PayController created in startpay, so the
	 * forwarding methods below reach that same controller.
	 */
	private PayProxy m_IPayManager=new PayProxy();

	/**
	 * handleMessage is empty, so any message the payment code posts to this handler is dropped.
	 */
	private Handler mHandler = new Handler() {
		 public void handleMessage(android.os.Message msg) {
		 }
	 };
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("input_param");
		// A missing key yields null, and that null is written into MessageParams as it is.
		Map requestParam = parseUrlParamToMap(url);
		lenovoID = (String)requestParam.get("lenovoID");
		st = (String)requestParam.get("st");
		userName = (String)requestParam.get("userName");
		MessageParams.getInstance().setSt(st);
		MessageParams.getInstance().setLenovoId(lenovoID);
		MessageParams.getInstance().setUserName(userName);
		AnalyticsHelper.init(this);
		// The raw string, not the parsed map, is passed on, and PayProxy parses it again.
		m_IPayManager.startpay(PayManagerActivity.this, url, mHandler, LenovoPayApi.m_iAppCallbackListener);
	}
	 /**
	  * Splits on & and then on =, URL-decoding each value as UTF-8 while keys stay as they are:
	  * a=1&b=x%20y gives {a=1, b=x y}. Pieces that do not split into exactly two parts, such as b,
	  * a= or c=1=2, are skipped. A null or blank string gives an empty map.
	  */
	 private Map parseUrlParamToMap(String url) {
		 Map map = new HashMap();
		 if(url == null || "".equals(url.trim())) return map;

		 String[] params = url.split(TAG_AND);
		 for (String s : params) {
			 if(!TextUtils.isEmpty(s)){
				String[] keyValue = s.split(TAG_EQUALS);
				 if(keyValue.length == 2){
					 try {
					    map.put(keyValue[0], URLDecoder.decode(keyValue[1], "utf-8") );
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				 }
			    }
		  }
		 return map;
	 }
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("test", "-----PayManagerActivity----onActivityResult----");
		if(m_IPayManager!=null)
			m_IPayManager.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Not a framework override; data must not be null, because the log line reads an extra from it
	 * before the result is set.
	 */
	public void onResult(final int requestCode, final int resultCode, final Intent data){
		LogUtil.i("test", "-----PayManagerActivity----onResult----data="+data.getStringExtra("resultInfo"));
		this.setResult(resultCode, data);
		PayManagerActivity.this.finish();
		overridePendingTransition(ResourceProxy.getAnim(PayManagerActivity.this, "com_lenovo_pay_anim_enter"),
				ResourceProxy.getAnim(PayManagerActivity.this, "com_lenovo_pay_anim_exit"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the proxy returns true the key is consumed, and the default handling, such as back
		// closing the screen, is skipped.
		if(m_IPayManager!=null&&m_IPayManager.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	

    @Override
    protected void onDestroy() {
        // The proxy stops its controller before the activity's own teardown runs.
        if(m_IPayManager!=null)m_IPayManager.onDestroy();
        super.onDestroy();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onResume: ");
	}

	@Override
	protected void onPause() {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onPause: ");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onRestart: ");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onSaveInstanceState: ");
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStart: ");
	}
	
	@Override
	protected void onStop() {
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onStop: ");
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LenovoPayApi.e2cp("!!!!!!!!!!!!!!!!!!!onConfigurationChanged: "+newConfig.toString());
	}
}
