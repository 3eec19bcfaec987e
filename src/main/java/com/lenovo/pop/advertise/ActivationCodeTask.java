/*
 * Posts an activation-code bind request on a background thread and reports the outcome on the UI
 * thread. execute receives the signed name/value array built by bindActivationCode. doInBackground
 * sends it to activation_code_bind.xhtml at the address chosen by
 * AdvertiseServerApi.getServerAddress. onPostExecute then shows a toast, records an analytics
 * event and, on success, copies the returned code to the clipboard before notifying the listener.
 * An empty string marks a failed request.
 */
package com.lenovo.pop.advertise;

import android.content.Context;
import android.os.AsyncTask;
import android.text.ClipboardManager;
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

final class ActivationCodeTask extends AsyncTask<String, Void, String> {
    final Context context;
    final OnAuthenListener listener;

    ActivationCodeTask(Context context, OnAuthenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // params alternates names and values, for example {"authName", a, "appAdwordId", b,
        // "sign", s}.
        return requestActivationBind(params);
    }

    @Override
    protected void onPostExecute(String result) {
    	showActivationResult(result);
    	if (listener != null) {
    		// Success means any non-empty result, and the result string is passed on unchanged
    		// either way; TextUtils.isEmpty also counts null as empty.
    		listener.onFinished(!TextUtils.isEmpty(result), result);
    	}
    }

    protected String requestActivationBind(String... params) {
    	HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Starting from "" means a network failure returns an empty string, which both
        // showActivationResult and onPostExecute treat as failure.
        String result = "";   
        try {
            String url = AdvertiseServerApi.getServerAddress(context);
            response = HttpUtil.requestRetryHttp(context, HttpMethod.POST, url,
                    "activation_code_bind.xhtml", params, headers);
        } catch (HttpException e) {
            /* return null if failed. */
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo request exception" + e);
            return result;
        }
        result = HttpJsonParser.parseActiveCode(response);
    	return result;
    }
    
    protected void showActivationResult(String result) {
        // The same emptiness test as onPostExecute decides the branch, so the toast and the
        // listener never disagree.
        if(TextUtils.isEmpty(result)){
        	AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_fail");
	    	ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_faile"), Toast.LENGTH_SHORT).show();
        }else{
	    	AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_success");
	    	ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
            // The returned code itself is what goes on the clipboard.
            clip.setText(result);
            ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_success"), Toast.LENGTH_SHORT).show();
        }
    }
 
}
