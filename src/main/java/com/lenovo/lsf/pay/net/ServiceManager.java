/*
 * Single shared gateway to the pay server's endpoints. Asynchronous calls pack a URI, the request,
 * a fresh response object of the matching type and the listener into a Param. They then start an
 * HttpTask, which posts JSON and calls the listener back. getPayType, getPayChannel and
 * getPayOrder instead post form-encoded name/value pairs through HttpUtil.requestRetryHttp on the
 * calling thread. They return the body text, or the fixed string "USS-0x0203" on a non-200 status
 * or an HttpUtilException. PRIVATE_KEY is state shared with HttpTask, which reads it when signing.
 */
package com.lenovo.lsf.pay.net;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.pay.net.HttpUtil.RequestMethod;
import com.lenovo.lsf.pay.net.HttpUtil.RequestResult;
import com.lenovo.lsf.pay.net.request.ChargeCardRequest;
import com.lenovo.lsf.pay.net.request.ChargeCashRequest;
import com.lenovo.lsf.pay.net.request.ChargeRequest;
import com.lenovo.lsf.pay.net.request.ChargingRecordRequest;
import com.lenovo.lsf.pay.net.request.CheckSignedAliQuickRequest;
import com.lenovo.lsf.pay.net.request.EncryptRequest;
import com.lenovo.lsf.pay.net.request.EndSessionRequest;
import com.lenovo.lsf.pay.net.request.InitRequest;
import com.lenovo.lsf.pay.net.request.PayRequest;
import com.lenovo.lsf.pay.net.request.QueryChargingResultRequest;
import com.lenovo.lsf.pay.net.request.UserInfoRequest;
import com.lenovo.lsf.pay.net.response.ChargeResponse;
import com.lenovo.lsf.pay.net.response.ChargingRecordResponse;
import com.lenovo.lsf.pay.net.response.CheckSignedAliQuickResponse;
import com.lenovo.lsf.pay.net.response.ConsumptionRecordResponse;
import com.lenovo.lsf.pay.net.response.EncryptResponse;
import com.lenovo.lsf.pay.net.response.InitResponse;
import com.lenovo.lsf.pay.net.response.PayResponse;
import com.lenovo.lsf.pay.net.response.QueryChargingResultResponse;
import com.lenovo.lsf.pay.net.response.UserInfoResponse;
import com.lenovo.lsf.pay.utils.ToolUtils;
import com.lenovo.pay.service.PayServiceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ServiceManager
{
  /**
   * Taken from PayServiceManager when the instance is built; setPRIVATE_KEY replaces it with the
   * key it is given.
   */
  String PRIVATE_KEY = PayServiceManager.getInstance().appKey;
  /**
   * Relative paths appended to ToolUtils.getPayServerAddress. HttpTask signs requests to URI_PAY,
   * URI_CHARGE and URI_QR_CHARGE.
   */
  private static final String URI_USERINFO = "mobile_check_balance.xhtml";
  private static final String URI_PAY = "mobile_pay.xhtml";
  private static final String URI_INIT = "mobile_cache.xhtml";
  private static final String URI_CHARGE = "mobile_charge_for_sdk.xhtml";
  /**
   * The two record URIs point at the same page and differ only in the c query value.
   */
  private static final String URI_CHARGING_RECORD = "mobile_record.xhtml?c=list1";
  private static final String URI_CONSUMING_RECORD = "mobile_record.xhtml?c=list2";
  private static final String URI_CHARGING_RESULT = "mobile_query_order.xhtml";
  private static final String URI_ENCRYPT_ST = "st_pressure_tight_for_sdk.xhtml";
  private static final String URI_CHECK_SIGNED_ALIQUICK = "mobile_user_contract_query.xhtml";
  private static final String URI_QR_CHARGE = "mobile_len_charge_for_sdk.xhtml";
  private static final String URI_QR_GET = "mobile_len_pay_order.xhtml";

  private static final String TAG = "paysdkhttp";

  private static final int INVALID_ST = 2;

  /**
   * Content-Type header for the synchronous form posts below.
   */
  private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	/**
	 * Created when the class loads, so appKey is read from PayServiceManager at that moment. Later
	 * changes to appKey only reach this instance through setPRIVATE_KEY.
	 */
	private static ServiceManager mMarketManager = new ServiceManager();
	
	private ServiceManager()
	{
	    PRIVATE_KEY = PayServiceManager.getInstance().appKey;

	}
	

    /**
     * Because one instance is shared, the new key applies to every later signed request. A
     * non-empty app key on the request still overrides it in HttpTask.
     */
    public void setPRIVATE_KEY(String app_key) {
        PRIVATE_KEY = app_key;
    }

    public String getPRIVATE_KEY() {
        return PRIVATE_KEY;
    }
    
	
	/**
	 * Joins lines with no separator, so "a\nb" becomes "ab". Returns null for a null stream or any
	 * read error.
	 */
	public static String getStreamString(InputStream tInputStream)
	{
		if (tInputStream != null) 
		{
			try
			{
				BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = tBufferedReader.readLine()) != null)
				{
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		return null;
	}
	

	/**
	 * Always returns the instance built at class load; nothing is created lazily.
	 */
	public synchronized static ServiceManager getInstance(){
		return mMarketManager;
	}
	
	/**
	 * Returns immediately. The result arrives later through the listener after HttpTask finishes.
	 */
	public void chargingRecord(Activity activity, ChargingRecordRequest request,
		IServiceListener listener)
	{
		Param p = new Param(activity, URI_CHARGING_RECORD, request, new ChargingRecordResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

    public void consumingRecord(Activity activity, ChargingRecordRequest request,
        IServiceListener listener)
    {
        Param p = new Param(activity, URI_CONSUMING_RECORD, request, new ConsumptionRecordResponse(), listener);
        HttpTask task = new HttpTask(this, p);
        task.execute();
    }

	public void init(Activity activity, InitRequest request, IServiceListener listener)
	{
		Param p = new Param(activity, URI_INIT, request, new InitResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

	/* get pay type */
	public String getPayType(Context context, String st, String YQDKF, String appVersion)
	{
		// Performs network I/O on the calling thread and blocks until requestRetryHttp returns.
		String host=ToolUtils.getPayServerAddress(context);
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", CONTENTTYPE);
		String[] params;
		String api;
			api = "common/pay_type.xhtml";
                        // Flat name/value array, e.g. {"version", "1.0", "st", st, "realm",
                        // YQDKF}, with names at even indexes.
                        params = new String[] { "version", appVersion, "st", st, "realm", YQDKF};

		try {
			RequestResult requestResult = HttpUtil.requestRetryHttp(context, RequestMethod.POST, host, api,
				params, header);
			// A non-200 status and an HttpUtilException both fall through to the same fallback
			// string, so callers cannot tell them apart.
			if (requestResult.status_code == 200){
				return requestResult.getString();
			}
		} catch (HttpUtilException e) {
		}
		return "USS-0x0203";
	}

	public String getPayChannel(Context context, String stName, String YQDKF, String appVersion)
	{
		String host=ToolUtils.getPayServerAddress(context);
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", CONTENTTYPE);
		String[] params;
		String api;
			api = "common/pay_channel.xhtml";
                        // channelShowType is always sent as "0".
                        params = new String[] {"channelShowType", "0", "version", appVersion, "stName", stName, "realm", YQDKF};

		try {
			RequestResult requestResult = HttpUtil.requestRetryHttp(context, RequestMethod.POST, host, api,
				params, header);
			if (requestResult.status_code == 200){
				return requestResult.getString();
			}
		} catch (HttpUtilException e) {
		}
		return "USS-0x0203";
	}
	
	public  String getPayOrder(Context context, int payType, String YQDKF, double money, String serialNumber,
			String body, String merchantAttach, String st){
		String host=ToolUtils.getPayServerAddress(context);
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", CONTENTTYPE);
		String[] params;
		String api = "common/applay_order.xhtml";
                // The amount uses String.valueOf(double): 10 becomes "10.0", and 10000000 becomes
                // "1.0E7".
                params = new String[] { "payType",String.valueOf(payType), "realm", YQDKF, "payAmount" , String.valueOf(money),
                        "merchantOrderId", serialNumber, "productName", body, "privateAttach", merchantAttach, "stName", st};

		try {
			RequestResult requestResult = HttpUtil.requestRetryHttp(context, RequestMethod.POST, host, api,
				params, header);
			if (requestResult.status_code == 200){
				return requestResult.getString();
			}
		} catch (HttpUtilException e) {
		}
		return "USS-0x0203";
	}

	public void userInfo(Activity activity, UserInfoRequest request,
		IServiceListener listener)
	{

		Param p = new Param(activity, URI_USERINFO, request, new UserInfoResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

	public void pay(Activity activity, PayRequest request,
		IServiceListener listener)
	{
		Param p = new Param(activity, URI_PAY, request, new PayResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

	public void charge(Activity activity, ChargeRequest request,
	    IServiceListener listener)
	{
        Param p = null;
        // CloudAuth.isCloud picks the QR charge URI or the normal charge URI. HttpTask signs both,
        // and both parse into a ChargeResponse.
        if(CloudAuth.isCloud ){
            p = new Param(activity, URI_QR_CHARGE, request, new ChargeResponse(), listener);
        }else{
            p = new Param(activity, URI_CHARGE, request, new ChargeResponse(), listener);
        }
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

	public void getQRCode(Activity activity, ChargeCashRequest request, IServiceListener listener) {

        // URI_QR_GET is not among the signed URIs, so this request is sent without a sign header.
        Param p = new Param(activity, URI_QR_GET, request, new ChargeResponse(), listener);
        HttpTask task = new HttpTask(this, p);
        task.execute();
    }

	public void cardCharge(Activity activity, ChargeCardRequest request,
	    IServiceListener listener)
	{
        // Card charges always use URI_CHARGE, whatever the value of CloudAuth.isCloud.
        Param p = new Param(activity, URI_CHARGE, request, new ChargeResponse(), listener);
        HttpTask task = new HttpTask(this, p);
        task.execute();
	}

	public void queryChargingResult(Activity activity, QueryChargingResultRequest request,
		IServiceListener listener)
	{
		Param p = new Param(activity, URI_CHARGING_RESULT, request, new QueryChargingResultResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}
	
	public void getEncryptKey(Activity activity, EncryptRequest request,
		IServiceListener listener) {
		Param p = new Param(activity, URI_ENCRYPT_ST, request,
			new EncryptResponse(), listener);
		HttpTask task = new HttpTask(this, p);
		task.execute();
	}

    public void endSession(Activity activity, EndSessionRequest request,
        IServiceListener listener)
    {
    }
    public void getSignedAliPayInfo(Activity activity, CheckSignedAliQuickRequest request,
            final ProgressServiceListener listener)
    {
        Param p = new Param(activity, URI_CHECK_SIGNED_ALIQUICK, request,
                new CheckSignedAliQuickResponse(), listener);
        HttpTask task = new HttpTask(this, p);
        task.execute();
    }
}
