/*
 * Drives one payment inside a host activity: init stores the activity and callback, reads the
 * caller's order parameters, checks network and login, builds a full-screen container, then either
 * requests init data through PayInitService with an InitCallback or shows the cashier at once from
 * the cached response. payTypeSchema and feeInfoSchema are public fields that must be set before
 * pay, which computes finalPrice and either opens a confirmation dialog or submits a PayRequest
 * through PayExecutor. User balances and id are shared through MessageParams; the coin rate,
 * decimals and unit come from PreferencesHelper. Results leave through returnResult, which passes
 * an Intent to the activity cast to PayManagerActivity.
 */
package com.lenovo.pay.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.api.IPayResultCallback;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.api.PayManagerActivity;
import com.lenovo.pay.mobile.ui.ConfirmDialog;
import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.StringUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.PayInitService;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.parameter.FeeInfoSchema;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.parameter.PayTypeSchema;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.response.InitResponse;
import com.lenovo.pay.service.task.PayExecutor;
import com.lenovo.pay.service.task.PayRequester;
import com.lenovo.pop.utility.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class PayController {
	private IPayResultCallback payResultCallback;
	/**
	 * Bound to this controller; onResume and onActivityResult forward lifecycle and charge results
	 * to it.
	 */
	private PayRequester       payRequester       = new PayRequester(this);
	
	/**
	 * Built by setupWindow and handed to CashierView; stays null when init stops before
	 * setupWindow.
	 */
	private RelativeLayout cashierLayout;
	public PreferencesHelper preferencesHelper;
	/**
	 * Amount actually charged, set by pay from payTypeSchema; used in the success toast and the
	 * PayRequest price.
	 */
	public int finalPrice;
	public Activity activity;
	private CashierView cashierView;
	//扣费标准
	public PayTypeSchema payTypeSchema;

	private PayInitService payService;
	//商品标准
	public FeeInfoSchema feeInfoSchema;
	/**
	 * Assigned only from a non-null argument, so a null update keeps the earlier response.
	 */
	InitResponse initResponse;
	private String appId;
	private String chargePoint;
	private String wareName;
	private String channel;
	private int quantity;
	private String exOrderNo; 
	private int price;
	private String signValue;
	private String cpPrivateInfo;
	private String notifyUrl;
	private String rsaVersion;
	private String cpPrivateKey = "";
	private boolean useCashBalance = true;

	// package access for the callback classes
	static void deliverResult(PayController controller, int resultCode) {
		// Passes resultCode straight to returnResult, which builds and delivers the result Intent.
		controller.returnResult(resultCode);
	}

	static void submitPay(PayController controller, boolean changeToCard) {
		controller.submitPayRequest(changeToCard);
	}

	public boolean isUseCashBalance() {
		return useCashBalance;
	}
	public String getCpPrivateKey() {
		return cpPrivateKey;
	}
	public String getExOrderNo() {
		return exOrderNo;
	}
	public String getAppId() {
		return appId;
	}
	
	public String getChannel() {
		return channel;
	}
	public int getQuantity() {
		return quantity;
	}
	
	public String getChargePoint() {
		return chargePoint;
	}
	public int getPrice() {
		return price;
	}
	public InitResponse getInitResponse() {
		return initResponse;
	}
	/**
	 * Throws NullPointerException while no InitResponse has been stored.
	 */
	public ArrayList  getPayChannelList(){
		return initResponse.getPayChannelList();
	}
	
	/**
	 * The activity and callback are set before handleIntentParams, which uses the activity for
	 * window, preferences and toasts and may report failure immediately.
	 */
	public void init(Activity activity, InitResponse initResponse, Map<String, String> map,
			Handler handler, IPayResultCallback payResultCallback) {
		if (initResponse != null) {
			this.initResponse = initResponse;
		}
		this.activity = activity;
		this.payResultCallback = payResultCallback;
		
		handleIntentParams(map);
		
	}
	
	public void updateInitResponse(InitResponse initResponse){
		if (initResponse != null) {
			this.initResponse = initResponse;
		}
		// cashierView exists only after showCashierView, so calling this earlier throws
		// NullPointerException.
		cashierView.refreshAll();
	}
	public void refreshCashier(){
		// Skips the refresh while no InitResponse is stored; cashierView must already exist.
		if (initResponse != null) {
			cashierView.refreshAll();
		}
	}

	public void setCashierCallback(com.lenovo.pay.mobile.activity.ICallBack callback){
		// Like the refresh methods, needs cashierView from showCashierView.
		cashierView.loadData(callback);
	}

	//pay success
	public void onPaySuccess() {
		LogUtil.e("sdkpay","+++++++ paySucc");
		AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_paysucess");
		// The tip is filled with finalPrice converted to coin units by formatCoinPrice.
		String msg = String.format(activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_vcoin_pay_finish_tip")), formatCoinPrice(finalPrice));
		ToastUtils.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		returnResult(LenovoPayApi.PAY_SUCCESS);
	}
	
	//pay failed
	public void onPayFailed() {
		returnResult(LenovoPayApi.PAY_FAIL);
	}

	private void handleIntentParams(Map<String, String> map) {
		    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Created before any early return so formatCoinPrice and getCoinUnit can read
			// preferences on every path.
			preferencesHelper = new PreferencesHelper(activity);
			LogUtil.e("PayActivity" ,"onCreate() ");
			// A null map reports PAY_FAIL at once and leaves every order field at its default.
			if(null == map) {
				onPayFailed();
				LogUtil.e("PayActivity", "onCreate() intent is null");
				return;
			}
			cpPrivateKey = map.get("cpprivatekey");
			PayServiceManager.getInstance().setCpPrivateKey(cpPrivateKey);
			appId = map.get("appid");
			chargePoint = map.get("waresid");
			wareName = map.get("wasename");
			// quantity and price must be decimal integers; parseInt throws NumberFormatException
			// on a missing or non-numeric value, before any network or login check.
			quantity =  Integer.parseInt(map.get("quantity"));
			exOrderNo = map.get("exorderno");
			// The channel comes from the device, not the map, and is later appended to the order
			// number sent.
			channel = ToolUtils.getChannelString(activity);
			LogUtil.e("channel" , channel);
			price = Integer.parseInt(map.get("price"));
			signValue = map.get("signvalue");
			cpPrivateInfo = map.get("cpprivateinfo");
			notifyUrl = map.get("notifyurl");
			rsaVersion = map.get("rsaVer");
			// An empty value or the text null in any case becomes an empty string, so the request
			// never carries the word null.
			if(TextUtils.isEmpty(notifyUrl) || notifyUrl.equalsIgnoreCase("null")) {
				notifyUrl = "";
			}
			if(TextUtils.isEmpty(cpPrivateInfo) || cpPrivateInfo.equalsIgnoreCase("null")) {
				cpPrivateInfo = "";
			}
			LogUtil.i("PayActivity", "onCreate() waresId:" + appId);
			LogUtil.i("PayActivity", "onCreate() chargepoint:" + chargePoint);
			LogUtil.i("PayActivity", "onCreate() quantity:" + quantity);
			LogUtil.i("PayActivity", "onCreate() exorderno:" + exOrderNo);
			LogUtil.i("PayActivity", "onCreate() price:" + price);
			LogUtil.i("PayActivity", "onCreate() cpPrivateInfo:" + cpPrivateInfo);
			LogUtil.i("PayActivity", "onCreate() notifyUrl:" + notifyUrl);
			// Offline: show a toast, report failure and stop before any window setup.
			if(!ToolUtils.isNetworkAvailable(activity)) {
				ToastUtils.makeText(activity, ResourceProxy.getString(activity, "com_lenovo_pay_error_network_failed_text"), Toast.LENGTH_SHORT).show();
				onPayFailed();
				return;
			}
			// Any login status other than ONLINE fails the payment with no message.
			if(LenovoIDApi.getStatus(activity) != LOGIN_STATUS.ONLINE) {
				onPayFailed();
				return;
			}
			// The container must exist before showCashierView builds CashierView on it.
			setupWindow();
			// Without a cached init response a loading dialog is shown and InitCallback carries
			// the flow on when the request finishes.
			if(PayInitService.getCachedResponse() == null) {
					ProcessDialog.show(activity, ResourceProxy.getString(activity, "com_lenovo_pay_loading_cashier_text"));
					payService = new PayInitService(activity);
					payService.init(activity, appId , new InitCallback(this));
			}else {
				//init response has been got before and no need to request again
			 	showCashierView();
			}
	}
	private void reportPayStart() {
		// Any exception from creating the order is swallowed, so showCashierView completes
		// regardless.
		try {
			OrderCreator oc = new OrderCreator(this);
			oc.createOrder(exOrderNo, appId);
		} catch(Exception e) {}
	}
	private void setupWindow() {
		// Transparent window background, and touching outside does not finish the activity.
		activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		activity.setFinishOnTouchOutside(false);
		cashierLayout = new RelativeLayout(activity);
		ViewGroup.LayoutParams rpl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		cashierLayout.setLayoutParams(rpl);
		activity.setContentView(cashierLayout);
	}
	
	public String formatCoinPrice(int orderprice) {
		// Rate defaults to 10 and decimals to 1. Example: 125 gives 125/10.0 = 12.5, formatted
		// with %1.1f as 12.5, then trimmed by getStringIgnoreZero; a non-numeric stored rate
		// throws NumberFormatException.
		double rate = Double.parseDouble(preferencesHelper.getString("yingyongdou_rate", "10"));
		
		String decimalFormater = "%1." + preferencesHelper.getString("yingyongdou_decimal", "1") + "f";
		// String.format uses the default locale, so the decimal separator follows it.
		return StringUtil.getStringIgnoreZero(String.format(decimalFormater, orderprice/rate));
	}
	public String getCoinUnit() {
		// Falls back to the bundled price unit text when no unit is stored.
		return preferencesHelper.getString("yingyongdou_unit", activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_price_unit_text")));
	}
	
	final void showCashierView() {
			// Order matters: the cashier is built on cashierLayout and shown before the order
			// start is reported.
			AnalyticsHelper.trackPayResult("show_cashier_view", null);
			cashierView = new CashierView(this, cashierLayout);
			cashierView.showMainView();
			reportPayStart();
	}
	private void submitPayRequest(boolean changetocard) {
			// Combines the order fields, device identifiers and MessageParams.userId with
			// finalPrice from the last pay call.
			PayRequest pparam = new PayRequest();
			pparam.setAppId(appId);
			pparam.setUserId(MessageParams.getInstance().userId);
			pparam.setTerminalId(ToolUtils.getTerminalId(activity));
			pparam.setClientType("2");
			// The flag is sent only when cash balance is on; otherwise the field is left unset.
			if(isUseCashBalance()) {
				pparam.setUseCashBalance("true");
			}
			// IMSI and IMEI are added only when non-empty.
			if(!TextUtils.isEmpty(ToolUtils.getImsi(activity)))
				pparam.setImsi(ToolUtils.getImsi(activity));
			if(!TextUtils.isEmpty(ToolUtils.getImei(activity)))
				pparam.setImei(ToolUtils.getImei(activity));
			pparam.setMacAddress( ToolUtils.getMacAddress(activity));
			
			pparam.setPrice(finalPrice);
			pparam.setWaresId(chargePoint);
			pparam.setQuantity(quantity);
			pparam.setWaresName(getWareName());
			// Example: order A1 with channel ch is sent as A1@@ch; an empty channel keeps A1.
			if(!TextUtils.isEmpty(getChannel()))
				pparam.setExOrderNo(exOrderNo + "@@" + getChannel());
			else
				pparam.setExOrderNo(exOrderNo);
			
		    pparam.setCpPrivateInfo(cpPrivateInfo);
		    pparam.setNotifyUrl(notifyUrl);
			pparam.setVersion("1.0");
			pparam.setSdkVersion("1.0");
			// Tracks the attempt with finalPrice, then hands the request to PayExecutor with a
			// PayCallback bound to this controller.
			AnalyticsHelper.trackCardPay("cashier_vpay", null, null, finalPrice, null, null);
			(new PayExecutor()).execute(this, activity, pparam, changetocard, new PayCallback(this));
	}
	private void returnResult(int tips){
		 // resultInfo is appId&chargePoint&exOrderNo and signvalue is exOrderNo&tips; example: app
		 // 1, point 2, order 3 give 1&2&3 and 3&tips.
		 String resultStr = appId+"&"+chargePoint+"&"+exOrderNo;
		 //orderid
		 String signValue = exOrderNo + "&" + tips;
			LogUtil.i("test", "==finished==setResult==" + resultStr+signValue );
			Intent intent = new Intent();
			intent.putExtra("resultInfo", resultStr);
			intent.putExtra("signvalue", signValue);
			((PayManagerActivity)activity).onResult(0, tips, intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, repeat count 0, opens the exit dialog and is consumed;
		// held-key repeats and other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return false;
	}
	
	public void showExitDialog() {
		AnalyticsHelper.trackPayResult("cashier_click_back", null);
		ConfirmDialog exitconfirmdialog = new ConfirmDialog(activity);
		// Back and outside touches can't dismiss it; ExitConfirmListener and ExitCancelListener
		// decide the outcome.
		exitconfirmdialog.setMessage(activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_exit_pay_tip_text"))).setCancelable(false).setCanceledOnTouchOutside(false).setConfirmListener(new ExitConfirmListener(this)).setCancelListener(new ExitCancelListener(this)).show();
	}

	/**
	 * A null schema gives 0. Points above 100 are priced as 100 plus the rest, each truncated
	 * separately. Example: price 7, quantity 1, point 150 gives getPrice(50) 3 plus getPrice(100)
	 * 7, so 10.
	 */
	public int getFinalPrice(PayTypeSchema paytypeSchema){
		LogUtil.d("paysdk", "=====getFinalPricePay===paytypeSchema=="+paytypeSchema);
		 int point = 0;
		 int payFinalPrice = 0;
		 if(paytypeSchema!=null){
			 point = paytypeSchema.getPoint();
			 if(point>100){
				 int point1 = point-100;
				 int payFinalPrice1 = getPrice(point1);
				 int payFinalPrice2 = getPrice(100);
				 payFinalPrice = payFinalPrice1+payFinalPrice2;
			 } else {
                 payFinalPrice = getPrice(point);
			 }
		 }
		return payFinalPrice;
	}

	/**
	 * priceType 1 uses the caller's price; any other type uses the fee schema's price.
	 * feeInfoSchema must be set, since even the log line reads it. Integer division truncates:
	 * price 7, quantity 1, point 50 gives 3.
	 */
	private int getPrice(int point){
		LogUtil.d("paysdk", "=====getPrice====feeInfoSchema.getPrice()=="+feeInfoSchema.getPrice()+"===Quantity====="+quantity);
		int payFinalPricePay = 0;
		 if(1==feeInfoSchema.getPriceType()){
			 // The product is formed in int before dividing, so a price times quantity times point
			 // above Integer.MAX_VALUE wraps.
			 payFinalPricePay = price* quantity*point/100;
		}else{
			payFinalPricePay = feeInfoSchema.getPrice()* quantity*point/100;
		}
		LogUtil.d("paysdk", "=====getPrice====payFinalPricePay=="+payFinalPricePay);
		return payFinalPricePay;
	}
	public String getWareName(){
		// The caller's ware name wins; the schema's name is used only when it is empty, and null
		// stays when no schema is set.
		String ware = wareName;
		if(TextUtils.isEmpty(ware)){
			if(feeInfoSchema!=null){
				ware = feeInfoSchema.getWaresName();
			}
		}
		return ware;
	}

	/**
	 * finalPrice is recomputed on every call. With cash balance on, a price above balance plus
	 * cashBalance shows the insufficient-funds dialog. A price covered by cashBalance alone asks
	 * for confirmation. Anything else is submitted directly.
	 */
	public void pay(boolean changetocard) {
		finalPrice = getFinalPrice(payTypeSchema );
		LogUtil.d("PayActivity", "finalPrice = " + finalPrice);
		LogUtil.d("PayActivity", "isUseCashBalance = " + isUseCashBalance());
		LogUtil.d("PayActivity", "UserInfo.getInstance().balance = " + MessageParams.getInstance().balance);
		LogUtil.d("PayActivity", "UserInfo.getInstance().cashBalance = " + MessageParams.getInstance().cashBalance);
		if(isUseCashBalance()) {
			// Example: balance 30, cashBalance 20: finalPrice 60 shows insufficient funds, 15 asks
			// to confirm cash-balance use, 40 is submitted directly.
			if(finalPrice > (MessageParams.getInstance().balance + MessageParams.getInstance().cashBalance)) {
						String message = activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_no_sufficient_funds"));
						final ConfirmDialog cardconfirmdialog = new ConfirmDialog(activity);
						cardconfirmdialog.setCanceledOnTouchOutside(false).setCancelable(false).setMessage(message).setConfirmButton(activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_gp_text")), new CashInsufficientListener(this)).show();
			}else {
				if(finalPrice <= MessageParams.getInstance().cashBalance) {
							ConfirmDialog cashbalancedialog = new ConfirmDialog(activity);
							cashbalancedialog.setMessage(activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_usecashbalance_pay_tip_text"))).setCancelable(false).setCanceledOnTouchOutside(false).setConfirmListener(new CashBalancePayListener(this, changetocard)).setCancelListener(new CashBalanceCancelListener(this)).show();
				}else {
							// submitPayRequest receives the negation of changetocard.
							if(changetocard)
								submitPayRequest(false);
							else {
								submitPayRequest(true);
							}
				}
			}
		
		}else {
			// Without cash balance, a zero or negative balance always counts as insufficient, even
			// for a price of 0.
			if(MessageParams.getInstance().balance <= 0 || finalPrice > MessageParams.getInstance().balance) {
							String message = activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_no_sufficient_funds"));
							final ConfirmDialog cardconfirmdialog = new ConfirmDialog(activity);
							cardconfirmdialog.setCanceledOnTouchOutside(false).setCancelable(false).setMessage(message).setConfirmButton(activity.getResources().getString(ResourceProxy.getString(activity, "com_lenovo_pay_gp_text")), new BalanceInsufficientListener(this)).show();
			}else {
							if(changetocard)
								submitPayRequest(false);
							else {
								submitPayRequest(true);
							}
			}
		}
	}
	
	public void onResume() {
		payRequester.onResume();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 3 with RESULT_OK is read; its charge_result extra goes to
		// payRequester, and a null Intent is ignored.
		if(resultCode == Activity.RESULT_OK && 3 == requestCode) {
			if(null != data) {
				String strPayResult = data.getStringExtra("charge_result");
				payRequester.onChargeResult(strPayResult);
			}
		}
	}
	
	public void onStop() {
	}

}
