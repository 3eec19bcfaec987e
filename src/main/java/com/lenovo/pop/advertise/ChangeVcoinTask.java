/*
 * Posts a signed virtual-coin exchange request on a background thread and reports the outcome on
 * the UI thread. doInBackground sends the array built by AdvertiseServerApi.changeVcoin to
 * vb_code_bind.xhtml at the address from getServerAddress, and parses the response into a string.
 * onPostExecute shows one of three toasts, each with a matching analytics event, and then tells
 * the listener. The string "RESULT_CODE_REPEAT" marks an exchange already made, an empty result
 * marks a failure, and any other value is formatted into the success message.
 */
package com.lenovo.pop.advertise;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.pop.parser.HttpException;
import com.lenovo.pop.parser.HttpJsonParser;
import com.lenovo.pop.parser.HttpMethod;
import com.lenovo.pop.parser.HttpUtil;
import com.lenovo.pop.utility.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

final class ChangeVcoinTask extends AsyncTask<String, Void, String> {
	
    final Context context;
    final OnAuthenListener listener;

    ChangeVcoinTask(Context context, OnAuthenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // params alternates names and values, ending with the sign pair.
        return requestVcoinBind(params);
    }

    @Override
    protected void onPostExecute(String result) {
    	showVcoinResult(result);
    	if (listener != null) {
    		// A repeat counts as failure for the listener even though the server answered; the raw
    		// result is passed in every case.
    		listener.onFinished(!TextUtils.isEmpty(result) && !result.equals("RESULT_CODE_REPEAT"), result);
    	}
    }

    protected String requestVcoinBind(String... params) {
    	HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The empty default makes a network failure fall into the failure branch of
        // showVcoinResult and report false to the listener.
        String result = "";   
        try {
            String url = AdvertiseServerApi.getServerAddress(context);
            response = HttpUtil.requestRetryHttp(context, HttpMethod.POST, url,
                    "vb_code_bind.xhtml", params, headers);
        } catch (HttpException e) {
            /* return null if failed. */
            LogUtil.d("LenovoAdvertiseServerApi", "changeVcoin request exception" + e);
            return result;
        }
        // Whatever parseCashBackAmount returns, including the repeat marker, becomes the task
        // result.
        result = HttpJsonParser.parseCashBackAmount(response);
    	return result;
    }
    
    protected void showVcoinResult(String result) {
        if(!TextUtils.isEmpty(result)){
        	// The repeat marker is checked before the success branch, so it is never formatted
        	// into the success message.
        	if(result.equals("RESULT_CODE_REPEAT")){
        		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_repeat");
	    		ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_repeat"), Toast.LENGTH_SHORT).show();
        		
        	}else{
        		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_success");
    	        // The resource string serves as a format pattern that String.format fills with
    	        // result.
    	        String success_tip = context.getResources().getString(
    	        		ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_success"));
    	  		 ToastUtils.makeText(context, String.format(success_tip, result), Toast.LENGTH_SHORT).show();
         	}
        }else{
        	// A null result also lands here, because TextUtils.isEmpty treats null as empty.
        	AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_fail");
    		ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_faile"), Toast.LENGTH_SHORT).show();
        }
    }
}
