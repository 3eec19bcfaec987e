/*
 * Presents the payment-channel picker for a charge and drives the flow of the chosen channel.
 * onCreate reads the launch intent (entry-source flags, account, session token and a charge-params
 * string), copies non-empty app and SMS ids into PayManager, and may first open
 * PayOverLimitActivity. onResume checks login and network, runs StartTask.initLogin, and showUI
 * filters the init response's channel list into the ListView. A tap either opens an amount or card
 * screen or, when the params carry a fixed needCharge amount, configures the shared PayHelper and
 * starts payment directly. Results come back through onActivityResult or the onResult callback,
 * are confirmed with QueryChargingResult, and end in ChargeResultActivity or in a result returned
 * to the caller.
 */
package com.lenovo.lsf.pay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.pay.OnPayCallback;
import com.lenovo.lsf.pay.PayManager;
import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.net.StartTask;
import com.lenovo.lsf.pay.net.charge.QueryChargingResult;
import com.lenovo.lsf.pay.net.parameter.Channel;
import com.lenovo.lsf.pay.net.response.InitResponse;
import com.lenovo.lsf.pay.plugin.alipayquick.AlipayIdHelper;
import com.lenovo.lsf.pay.plugin.alipayquick.OnAlipayQuickCallBack;
import com.lenovo.lsf.pay.userdata.MyApplication;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.AlertDialogOperate;
import com.lenovo.lsf.pay.utils.ChargeParams;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.DialogUtil;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.SMSUtility;
import com.lenovo.lsf.pay.utils.StringUtil;
import com.lenovo.lsf.pay.utils.ToolUtils;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.activity.PayOverLimitActivity;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pop.utility.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAlipayQuickCallBack so that startAmountChoose can register this instance with
 * TempVBTypeChooseActivity and receive the alipay quick return intent in onResult.
 */
public class VBTypeChooseActivity extends BaseActivity implements OnAlipayQuickCallBack{
	private static final int REQUEST_START_SMSPAY_ACTIVITY = 110;
	private static final int REQUEST_CHARGE_CODE = 2;
	public static final int REQUEST_OVER_LIMIT = 110;
	private String mAppName;
	private CloseSmsSdkReceiver closeSmsReceiver;
	private Context mContext;
	/*** 该支付的短信APPID ***/
	private static final String SMSOPENAPPID = "YOUR_SMS_OPEN_APP_ID";
	public static final String DEMOAPPID = "YOUR_APP_ID";
	/*** 商家号/渠道号 ***/
	public static final String SMSMERID = "YOUR_SMS_MERCHANT_ID";
	public static final String WXAPPID = "YOUR_WECHAT_APP_ID";
	private ArrayList listItems;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so it is shared by every instance and must be set through setCallback before the
	 * activity starts; sendResult and buildUpPayHelper read it, and a null value only skips the
	 * notification.
	 */
	private static OnPayCallback callback;
	private String strWeiXinTransId;
	private String aliQuickTransId;
	private boolean shouldStop = false;
	/**
	 * Charge type of the last channel routed through startAmountChoose; it feeds PayHelper and the
	 * chargeType extra of the result screen, while mChargeType2 and mMinifee record every tap in
	 * onChargeChoosed.
	 */
	int mChargeType;
	private int mChargeType2;
	private int mMinifee;
	private PreferencesHelper mHelper;
	private InitResponse mInitResponse;
	private static final String alipayquick="alipayquick";
	private StartTask mStartTask;
	private String mST;
	/**
	 * Read from the app meta-data key com.lenovo.lsf.pay.removesms; when true, showUI drops
	 * channel type 24.
	 */
	private boolean mRemoveSms = false;
	private String curAccountName;
	private Map mItemmap = new HashMap();;
	/**
	 * Stays -1 when the intent carries no source flag; 0, 1 and 2 select the SDK entry variants,
	 * and any of them makes results go back to the caller through sendResult instead of the result
	 * screen.
	 */
	int isFromSDK = -1;
	String chargeParams;
	private ChargeParams chargeParamsObj;
	/**
	 * Amount fixed by the charge params; 0 means none, which sends taps to AmountChooseActivity,
	 * while a positive value starts payment directly and also filters channels in showUI.
	 */
	int needCharge = 0;
	/**
	 * Shared by every payment start and by the later result queries, which read the transaction
	 * ids it stores.
	 */
	PayHelper payhelper = new PayHelper();
	private ChargePayActivity mPayActivity = new ChargePayActivity();
	/**
	 * Prefix that the alipay quick return URI must start with; getAliquickReturnUrl may replace it
	 * with a package-specific scheme.
	 */
	private String alipayReturnUrl = "alipayquickcallbackl://host/result";

	public static void setCallback(OnPayCallback calllback) {
		callback = calllback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LogUtil.i("paysdk", "zzzzzzzzz:");
		LogUtil.d("vbsdkversion", "sdk version code= 20160425" + "  version name = " + "V5.1.0");
		// If the package has no meta-data bundle, getBoolean throws inside this try, so mRemoveSms
		// stays false and the app name falls back to the string resource.
		try {
			mAppName = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.loadLabel(getPackageManager())
				.toString();
			Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			mRemoveSms = bundle.getBoolean("com.lenovo.lsf.pay.removesms");
		} catch (Exception e) {
			mAppName = getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_cur_app_name"));
			e.printStackTrace();
		}
		if (mContext == null) {
			finish();
		}
		LogUtil.i("paysdk", "mRemoveSms:   "+mRemoveSms);

		// The flags are checked in this order, so an intent carrying several gets the highest
		// value; an intent with none leaves isFromSDK at -1.
		if (getIntent().getBooleanExtra("charge_from_game_sdk_new", false)) {
			isFromSDK = 2;
		} else if (getIntent().getBooleanExtra("charge_from_game_sdk", false)) {
			isFromSDK = 1;
		} else if (getIntent().getBooleanExtra("charge_from_sdk", false)) {
			isFromSDK = 0;
		}
		
		curAccountName = getIntent().getStringExtra("current_account");
		if(curAccountName != null && !curAccountName.isEmpty()){
			UserInfoManager.getInstance().accountName = curAccountName;
		}
		
		mST = getIntent().getStringExtra("current_st");
		if(mST != null && !mST.isEmpty()){
			UserInfoManager.getInstance().setSt(mST);
		}
		
		// The raw string is also kept, because it is forwarded unchanged to the amount and card
		// activities.
		chargeParams =getIntent().getStringExtra("charge_params");
		
		chargeParamsObj = new ChargeParams(chargeParams);
		String appID = chargeParamsObj.getAppId();
		String appKey = chargeParamsObj.getAppKey();
		String smsAppId = chargeParamsObj.getSmsAppId();
		String smsMerId = chargeParamsObj.getSmsMerId();
		// Only non-empty values overwrite the PayManager settings, so ids configured elsewhere
		// survive a params string without them; showUI and onResume read them back from
		// PayManager.
		if(!TextUtils.isEmpty(appID)) PayManager.getInstance().setmPayAppId(appID);
		if(!TextUtils.isEmpty(appKey)) PayManager.getInstance().setmPaySecret(appKey);
		if(!TextUtils.isEmpty(smsAppId)) PayManager.getInstance().setmSmsAppId(smsAppId);
		if(!TextUtils.isEmpty(smsMerId)) PayManager.getInstance().setmSmsMerId(smsMerId);
		
		
		setContentView(ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_typechoose"));

		mHelper = new PreferencesHelper(this);

		AnalyticsDataHelper.initAnalyticsTracker(this);
		AnalyticsDataHelper.trackEvent("lenovoid_charge", "charge_type_ui_show");
		
	
		
		if(curAccountName != null && !curAccountName.isEmpty()){
			UserInfoManager.getInstance().accountName = curAccountName;
		}
		
		// The token inside the charge params is applied after the current_st extra, so it wins
		// when both are present.
		String stData = chargeParamsObj.getStData();
		
		if(stData != null && !stData.isEmpty()){
			UserInfoManager.getInstance().setSt(stData);
		}
		// needCharge stays 0 for invalid params, which makes every later tap go through
		// AmountChooseActivity.
		if (chargeParamsObj.isValid()) {
			needCharge = chargeParamsObj.getNeedCharge();
		}


		// Only the isFromSDK == 2 entry shows the cashier header with product, account and price.
		if(isFromSDK == 2){
			((RelativeLayout)findViewById(ResourceProxy.id(mContext, "layout_cashier"))).setVisibility(View.VISIBLE);
			TextView tvAccountInfo = (TextView)findViewById(ResourceProxy.id(mContext, "goods_item_name_and_account_text"));
			TextView tvNeePriceIndian = (TextView)findViewById(ResourceProxy.id(mContext, "need_price"));
			TextView tvNeePriceRMB = (TextView)findViewById(ResourceProxy.id(mContext, "need_price_rmb"));
			TextView tvCahrgeTypeTite = (TextView)findViewById(ResourceProxy.id(mContext, "tv_charge_type"));
			if (chargeParamsObj.isValid()) {
				String orderDesc = chargeParamsObj.getOrderDesc();
				String accountName = chargeParamsObj.getAccountName();

				// Builds "<product label><orderDesc> | <account label><accountName>" from two
				// string resources and the params.
				StringBuffer sb = new StringBuffer();
				sb.append(getResources().getString(
						ResourceProxy.string(mContext, "com_lenovo_lsf_pay_product_label")))
						.append(orderDesc)
						.append(" | ")
						.append(getResources().getString(
								ResourceProxy.string(mContext, "com_lenovo_lsf_pay_account_label")))
						.append(accountName);
				tvAccountInfo.setText(sb.toString());
				tvNeePriceIndian.setText(StringUtil.getAibeibi(mHelper, needCharge) + " "
						+ StringUtil.getUnit(mHelper));
				// The RMB price is wrapped as "(￥…)" around the amount that StringUtil.getPrice
				// produces from needCharge.
				tvNeePriceRMB.setText("(￥" + StringUtil.getPrice(needCharge , "") + ")");
				tvCahrgeTypeTite.setText(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_charge_pay_Type_title"));
			}
		}
		LogUtil.i("paysdk", "isFromSDK:"+isFromSDK);
		// charge params carry the app key and session token, so only their presence is logged
		LogUtil.i("paysdk", "chargeParams present:"+!TextUtils.isEmpty(chargeParams));
		// Called once the layout is set; if the over-limit screen opens, its result arrives under
		// REQUEST_OVER_LIMIT in onActivityResult.
		gotoOverlimitPage();
	}

	/**
	 * 关联VB实名制支付界面
	 */
	private void gotoOverlimitPage() {
		LogUtil.d("test", "====vbtype gotoOverlimitPage==="+MessageParams.getInstance().getShowNameId());
		// A nonzero over-limit flag in MessageParams opens PayOverLimitActivity with the user's
		// real-name details; when that screen returns check == 1, onActivityResult ends this
		// screen through finishActivity.
		if(MessageParams.getInstance().getOverLimit() != 0){
			AnalyticsHelper.trackEvent("cashier_click_overlimit", null);
			Intent intent = new Intent();
			intent.putExtra("userName", MessageParams.getInstance().getUserName());
			intent.putExtra("userId", MessageParams.getInstance().getUserId());
			intent.putExtra("guiding", MessageParams.getInstance().getGuiding());
			intent.putExtra("isVerified", MessageParams.getInstance().getIsVerified());
			intent.putExtra("realNameTip", MessageParams.getInstance().getRealNameTip());
			intent.putExtra("realm", MessageParams.getInstance().getRealm());
			// The numeric showNameId is passed as a boolean: any nonzero value becomes true.
			intent.putExtra("showNameId", MessageParams.getInstance().getShowNameId() != 0);
			intent.setClass(this, PayOverLimitActivity.class);
			intent.setPackage(getPackageName());
			this.startActivityForResult(intent, REQUEST_OVER_LIMIT);
		}
	}

	/**
	 * Handles the alipay quick return intent delivered through onResult. It acts only on a data
	 * URI that starts with alipayReturnUrl and carries a query string, so unrelated intents are
	 * ignored.
	 */
	private void checkAlipayQuickResult(Intent data) {
		String scheme = data.getScheme();
		Uri uri = data.getData();
		LogUtil.i("paysdk", "ammount choose activity intent:" + data.toString());
		LogUtil.i("paysdk", "scheme:" + scheme);
		LogUtil.i("paysdk", "intent.getDataString():" + data.getDataString());

		LogUtil.i("paysdk", "queryChargeResult  payhelper.getAliQuickTransId() = " + payhelper.getAliQuickTransId());
		if (uri != null) {
			String url = data.getDataString();
			String queryString = uri.getQuery();
			LogUtil.i("paysdk", "queryString:" + queryString);
			if (!TextUtils.isEmpty(url) && url.startsWith(alipayReturnUrl) && !TextUtils.isEmpty(queryString)) {
				shouldStop = true;
				// Success is recognized only by the substring is_success=T in the query; the
				// transaction id and isFromSDK are then read back from AlipayIdHelper, overwriting
				// this instance's isFromSDK, before the server is asked to confirm.
				if (queryString.contains("is_success=T")) {
					String aliQuickTransId = AlipayIdHelper.getInstance().getAliQuickTransId();
					isFromSDK = AlipayIdHelper.getInstance().getIsFromSdk();
					LogUtil.i("paysdk", "queryChargeResult  aliQuickTransId = " + aliQuickTransId+"=isFromSDK=="+isFromSDK);
					QueryChargingResult queryChargeResult = new QueryChargingResult(mPayActivity, this);
					queryChargeResult.queryChargeResult(aliQuickTransId, url, new QueryChargingResultListener() {
						@Override
						public void onSuccessListener() {
							int result = 0;
							AnalyticsDataHelper.dataStatistics_recharge("recharge_alipayquick_request_info", "0", "alipayquick",
									payhelper.getAliQuickTransId(), payhelper.getOpenAppid());
							startChargeResultActvity(result);
							LogUtil.i("paysdk", "queryChargingResult  onSuccessListener  ");

						}

						@Override
						public void onFailListener() {
							LogUtil.i("paysdk", "queryChargingResult  onFailListener  ");
						}
					});
					 
				} else {
					// Any other query result opens the result screen with code 1, while a
					// confirmed success uses code 0.
					AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "0", "alipayquick",
							payhelper.getAliQuickTransId(), "first", payhelper.getOpenAppid());
					startChargeResultActvity(1);
				}

			}
		}

	}
	
	/**
	 * Pulls the value of trade_no out of a key=value&... string; out_trade_no is renamed first so
	 * its inner trade_no= cannot match. Example: "out_trade_no=A1&trade_no=B2&x=1" becomes
	 * "out_tradeno=A1&trade_no=B2&x=1" and returns "B2". When no & follows the value the substring
	 * call throws, the exception is swallowed and "" is returned, as it is for empty input.
	 */
	private String getTranseId(String resultStatus){
		String value = "";
		
		if(!TextUtils.isEmpty(resultStatus)){
			resultStatus = resultStatus.replaceAll("out_trade_no", "out_tradeno");
			int index = resultStatus.indexOf("trade_no=");
			// 9 is the length of "trade_no=", which moves index to the first character of the
			// value.
			index += 9;
			try {
				String temp =resultStatus.subSequence(index, resultStatus.length()).toString();
				temp =temp.subSequence(0, temp.indexOf("&")).toString();
				value = temp;
			} catch (Exception e) {
			}
		}	
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered once per instance, on the first resume, and unregistered in
		// onDestroy.
		if (closeSmsReceiver == null) {
			closeSmsReceiver = new CloseSmsSdkReceiver(this);
			IntentFilter filters = new IntentFilter();
			filters.addAction("close_sms_activity");
			registerReceiver(closeSmsReceiver, filters);
		}
		// Login is judged only by a non-empty accountName, which onCreate may set from the
		// current_account extra; without it a toast is shown and the activity finishes.
		if (!hasLogin()) {
			notLogin();
			return;
		}
		if (ToolUtils.isNetworkAvailable(this)) {
			// First load: a progress dialog is shown and the channel list is built only after
			// initLogin succeeds. dismissDlg runs first so a dialog from an earlier resume is not
			// left behind.
			if(! MyApplication.getInstance().isGetInifDataFinish()){
				mStartTask = new StartTask(VBTypeChooseActivity.this);
				dismissDlg();
				mProgressDialog = showProgress(this, null, getResources().getString(ResourceProxy
						.string(mContext, "com_lenovo_lsf_pay_loading_cashier")), false, true);
				String appID = PayManager.getInstance().getmPayAppId();
				mStartTask.initLogin(this, appID,new InitLoginListener() {
					@Override
					public void onSuccessListener() {
						showUI();
						dismissDlg();
					}

					@Override
					public void onFailListener(int e) {
						LogUtil.i("This","initLogin error code:"+e);
						dismissDlg();
						fail();
					}
				});
			}else{
				// Init data already exists, so the list is shown at once from the cached response
				// while initLogin runs again; only its failure reaches the user, through the fail
				// toast.
				if(mStartTask==null){
					mStartTask = new StartTask(VBTypeChooseActivity.this);
				}
				String appID = PayManager.getInstance().getmPayAppId();
				mStartTask.initLogin(this, appID,new InitLoginListener() {
					@Override
					public void onSuccessListener() {
						LogUtil.i("This","initLogin success?");
					}

					@Override
					public void onFailListener(int e) {
						LogUtil.i("This","initLogin error code:?"+e);
						dismissDlg();
						fail();
					}
				});
				showUI();
			}
		} else {
			// Without a network the user gets a non-cancelable dialog whose confirm button
			// finishes the activity.
			Drawable dialogIcon = getResources().getDrawable(
					ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_network_error"));
			new MyMessageDialog(this).setMessage(
					ResourceProxy.string(mContext, "com_lenovo_lsf_pay_network_unconnent")).setCancelable(
					false).setIcon(dialogIcon).setCanceledOnTouchOutside(false)
			.setOnSureEvent(new OnMessageListener() {

				@Override
				public void onMessageEvent() {
					VBTypeChooseActivity.this.finish();
				}
			}).show();
		}

	}

	@Override
	protected void onDestroy() {
		LogUtil.i("VBTypeChooseActivity", "onDestroy");
		try {
			// Unregistering is wrapped because Android throws when the receiver is not registered;
			// the exception is only printed.
			if (closeSmsReceiver != null) {
				unregisterReceiver(closeSmsReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public String getCustomTitle() {
		// The cashier title is used only for the isFromSDK == 2 entry; every other entry gets the
		// charge title.
		if(isFromSDK == 2){
			return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_cashier_title"));
		}
		return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_vb_charge"));
	}

	private boolean hasLogin() {
		if (TextUtils.isEmpty(UserInfoManager.getInstance().accountName)) {
			return false;
		}
		return true;
	}

	/**
	 * 登录认证失败后做的一些收尾操作
	 */
	final void notLogin() {
		ToastUtils.makeText(this, ResourceProxy.string(mContext, "com_lenovo_lsf_pay_tgt_error"),
				Toast.LENGTH_SHORT).show();
		this.finish();
	}

	/**
	 * Dismisses any progress dialog and shows a fixed failure toast; the activity stays open.
	 */
	final void fail() {
		dismissDlg();
		ToastUtils.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clearing the field makes repeated calls harmless, and it is cleared even when dismiss
	 * throws.
	 */
	final void dismissDlg() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			mProgressDialog = null;
		}
	}

	/**
	 * Rebuilds listItems from the init response StartTask holds. A channel must pass the filters
	 * for its type and then have a known icon from getPayTypeIcon, so listItems holds exactly the
	 * visible rows and onChargeChoosed can look items up by click position. With no init response
	 * the list is empty.
	 */
	final void showUI() {
		mInitResponse = StartTask.getInitResponse();
		listItems = new ArrayList();
		HashMap itemshashmap = null;
		String smsAppId = PayManager.getInstance().getmSmsAppId();
		String smsMerId = PayManager.getInstance().getmSmsMerId();
		String wxAppId = PayManager.getInstance().getmWxAppId();

		if(mInitResponse != null){

			ArrayList<Channel> list = (ArrayList<Channel>) mInitResponse.getChargeChannelList();
			for (Channel p : list) {
				// Type 24 is dropped when removal is set in meta-data, when the SMS app or
				// merchant id is missing, when the SIM is not ready, or when needCharge is above
				// 1500.
				if(p.getType() == 24) {
					if(mRemoveSms) {
						continue;
					}
					if (smsAppId == null || smsAppId.isEmpty() || smsMerId == null || smsMerId.isEmpty()) {
						continue;
					}
					if(!SMSUtility.isSimReady(this)){
						continue;
					}
					if(needCharge > 1500){
						continue;
					}
				}
				else if(p.getType() == 7 || p.getType() == 21){
					// Types 7 and 21 check the channel minimum only for a fixed amount: needCharge
					// 1000 against a minfee of 2000 drops the channel, while needCharge 0 keeps it
					// and the minimum goes on to AmountChooseActivity.
					if(needCharge > 0){
						if (needCharge>=p.getMinfee()){

						} else {
							continue;
						}
					}
				}
				else if(p.getType() == 25){
					// Type 25 needs a WeChat app id in PayManager; type 28 has no such check.
					if(wxAppId == null || wxAppId.isEmpty()){
						continue;
					}
				}else if(p.getType() == 8){
					// Type 8 is never filtered here, but its maximum amount is stored on payhelper
					// for the later charge.
					payhelper.setMaxAliQuickAmount(p.getMaxAliQuickAmount());
				}

				// The row label follows the locale country: CN uses the plain name, TW and HK the
				// traditional-character name, and any other country the English name.
				String typecountry = getResources().getConfiguration().locale.getCountry();
				LogUtil.i("test", "======country="+typecountry);
				itemshashmap = new HashMap();
				int payTypeIcon = getPayTypeIcon(p);
				if (payTypeIcon != -1) {
					itemshashmap.put("ItemImage", payTypeIcon);
					if(typecountry.equals("CN")){
						itemshashmap.put("ItemText", p.getName());
					}else if(typecountry.equals("TW") || typecountry.equals("HK")){
						itemshashmap.put("ItemText", p.getTwName());
					}else{
						itemshashmap.put("ItemText", p.getEnName());
					}
					// type, minifee and feerate are not bound to views; onChargeChoosed reads them
					// back from the map.
					itemshashmap.put("type", p.getType());
					itemshashmap.put("minifee", p.getMinfee());
					itemshashmap.put("feerate", p.getFeeRate());
					listItems.add(itemshashmap);
				}
			}
		}


		ListView mListView = (ListView) findViewById(ResourceProxy.id(mContext, "list_charge_type"));
		SimpleAdapter simpleadapter = new SimpleAdapter(this, listItems,
				ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_list_typechoose_item"),
				new String[] { "ItemImage", "ItemText" }, new int[] {
						ResourceProxy.id(mContext, "iv_otherlogin_item_ico"),
						ResourceProxy.id(mContext, "iv_otherlogin_item_text") });
		mListView.setAdapter(simpleadapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onChargeChoosed(position);
			}
		});

		showNotice();

		// Runs after setAdapter, because the height is computed from the adapter's row count.
		setListViewHeightBasedOnChildren(mListView);

	}

	/**
	 * Sets a fixed height of 48 dp per row, converted by Utility.dip2px, times the number of rows,
	 * so five rows get five times the converted value; the real row views are not measured.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = Utility.dip2px(this,48.0F)*listAdapter.getCount();

		listView.setLayoutParams(params);
	}
	
	/**
	 * Fills the service text from the service_info preference and shows the notice and payment-tip
	 * bars only when the init response has text for them. Any exception, such as a missing view,
	 * is printed and ignored.
	 */
	private void showNotice() {
		try {
			if (mInitResponse != null) {
				TextView tv = (TextView) findViewById(ResourceProxy.id(mContext,
						"use_custom_service_phonenumber"));
				tv.setText(mHelper.getString("service_info", ""));
				if (!TextUtils.isEmpty(mInitResponse.getCashierNotice())) {
					TextView tv2 = (TextView) findViewById(ResourceProxy.id(mContext, "tv_notice"));
					LinearLayout ll = (LinearLayout) findViewById(ResourceProxy.id(mContext,
							"ll_notice"));
					tv2.setText(mInitResponse.getCashierNotice());
					ll.setVisibility(View.VISIBLE);
				}

				LinearLayout ll = (LinearLayout) findViewById(ResourceProxy.id(mContext,
				"ll_charge_ad"));
				TextView tvCAdTip = (TextView)findViewById(ResourceProxy.id(mContext, "tv_charge_ad"));
				String paymentTip = mInitResponse.getPaymentTip();
				if(!TextUtils.isEmpty(paymentTip)){
					tvCAdTip.setText(paymentTip);
					ll.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Maps a channel type to its drawable; types 25 and 28 share the same icon, and any unmapped
	 * type returns -1, which makes showUI skip the channel.
	 */
	private int getPayTypeIcon(Channel p) {
		if (p.getType() == 7) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_bankcard");
		} else if (p.getType() == 8) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_zhifubao");
		} else if (p.getType() == 9) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_caifutong");
		} else if (p.getType() == 27) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_gamecard");
		} else if (p.getType() == 10) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_chargecard");
		} else if (p.getType() == 24) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_chargesms");
		}else if (p.getType() == 25) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_wechat");
		} else if (p.getType() == 21) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_unionpayicon");
		}else if (p.getType() == 28) {
			return ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_wechat");
		}
		else {
			return -1;
		}
	}

	/**
	 * Positions past the end of the list are ignored. The type and minimum are stored before
	 * dispatch: types 10 and 27 open their own activities, 7, 8, 9 and 21 go through
	 * startAmountChoose, 25 and 28 first check the payment app, and other types do nothing.
	 */
	final void onChargeChoosed(int index) {

		if (index >= listItems.size()) {
			return;
		}
		Intent intent = null;
		HashMap item = (HashMap) listItems.get(index);
		// These unboxing casts rely on showUI having stored Integer values under these keys for
		// every row.
		int mType = (Integer) item.get("type");
		int mMin = (Integer) item.get("minifee");
		mItemmap = item;
		mChargeType2 = mType;
		mMinifee = mMin;
		int feerate = (Integer)item.get("feerate");
		AnalyticsDataHelper.trackEvent("lenovoid_charge", "charge_type_choosed",
				(String) item.get("ItemText"));
		switch (mType) {
			case 10:
				intent = new Intent(this, PhoneCardAmountChooseActivity.class);
				intent.putExtra("charge_type", mType);
				intent.putExtra("charge_from_sdk", isFromSDK);
				intent.putExtra("charge_params", chargeParams);
				startActivityForResult(intent, REQUEST_CHARGE_CODE);
				break;

			case 21:
			case 7:
			case 9:
				startAmountChoose(item, mType, mMin);
				break;


			case 25:
			case 28:
				// When CloudAuth.isCloud is set, the installed WeChat app is not checked at all.
				if (CloudAuth.isCloud) {
					startAmountChoose(item, mType, mMin);
				} else {
					// An empty version string leads to the install-needed toast, and a version
					// below 6.0.2 to the version-low toast.
					String wxVersion = ToolUtils.getWeiXinVersion(this, "com.tencent.mm");
					if (!TextUtils.isEmpty(wxVersion)) {
						// Versions are compared part by part as numbers. "6.3.0" and "6.0.10"
						// pass and "5.9" does not.
						if (TeQuanTypeChooseActivity.compareVersion(wxVersion, "6.0.2") >= 0) {
							startAmountChoose(item, mType, mMin);
						} else {
							ToastUtils.makeText(
									this,
									getResources().getString(
											ResourceProxy.string(mContext,
													"com_lenovo_lsf_pay_weixin_version_low_text")),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastUtils.makeText(
								this,
								getResources().getString(
										ResourceProxy
												.string(mContext,
														"com_lenovo_lsf_pay_weixin_needinstall_text")),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;


			case 8:
				startAmountChoose(item, mType, mMin);
				break;

			case 27:
				intent = new Intent(this, GameCardChargeActivity.class);
				intent.putExtra("charge_type", mType);
				intent.putExtra("feerate", feerate);
				intent.putExtra("current_account", UserInfoManager.getInstance().accountName);
				intent.putExtra("charge_from_sdk", isFromSDK);
				intent.putExtra("charge_params", chargeParams);
				startActivityForResult(intent, REQUEST_CHARGE_CODE);
				break;

			default:
				break;
		}
	}

	/**
	 * Records the type in mChargeType, then either starts payment through payhelper when
	 * needCharge is positive or opens AmountChooseActivity with the minimum fee. On CTA builds,
	 * type 7 first asks for confirmation in a dialog and continues only from its confirm button;
	 * cancel and close do nothing.
	 */
	private void startAmountChoose(HashMap map, int mChargeType2, int minifee) {

		mChargeType =mChargeType2;
		if (Utility.isCTA(this) && mChargeType2==7) {
			DialogUtil.showLenovoDialog(this,"gps_title",ResourceProxy.string(mContext, "com_lenovo_lsf_pay_gps_content"),null,ResourceProxy.string(mContext, "com_lenovo_lsf_pay_lenovouser_btn_ok"),ResourceProxy.string(mContext, "com_lenovo_lsf_pay_dlg_cancel_text"), true,
					new AlertDialogOperate() {

						@Override
						public void operate() {
							// Same branch as the non-dialog path below, limited to type 7, the
							// only type this dialog is shown for.
							if(needCharge > 0){
								buildUpPayHelper(payhelper);
								if(mChargeType == 7){
									payhelper.startYinlianCharge();
								}
							}
							else {
								Intent intent = new Intent(VBTypeChooseActivity.this,AmountChooseActivity.class);
								intent.putExtra("charge_type", mChargeType);
								intent.putExtra("minifee", minifee);
								intent.putExtra("charge_from_sdk", isFromSDK);
								intent.putExtra("charge_params", chargeParams);
								startActivityForResult(intent, REQUEST_CHARGE_CODE);
							}
						}

						@Override
						public void cancel() {

						}
						@Override
						public void physicalclose() {

						}
					});
		}else {
			if(needCharge > 0){
				buildUpPayHelper(payhelper);
			// buildUpPayHelper must run before the start calls, since it copies ids, keys and the
			// return URL into payhelper. For type 8 this activity is registered first so the
			// return intent reaches onResult.
			if(mChargeType == 8){
				TempVBTypeChooseActivity.setCallback(this);
				payhelper.startAliPayNormalQuickCharge();
			}else if(mChargeType == 7){
				payhelper.startYinlianCharge();
			}
			else if (mChargeType == 25) {
			}
			else if ( mChargeType == 28) {
				payhelper.startWapWeiXinCharge();
			}
			}else {
				// Without a fixed amount the user picks one in AmountChooseActivity, whose result
				// comes back as REQUEST_CHARGE_CODE.
				Intent intent = new Intent(VBTypeChooseActivity.this,AmountChooseActivity.class);
				intent.putExtra("charge_type", mChargeType);
				intent.putExtra("minifee", minifee);
				intent.putExtra("charge_from_sdk", isFromSDK);
				intent.putExtra("charge_params", chargeParams);
				startActivityForResult(intent, REQUEST_CHARGE_CODE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing result intent ends handling here, so a screen that finishes without data
		// causes no reaction.
		if (data == null) {
			return;
		}
		if (requestCode == REQUEST_CHARGE_CODE) {
			// A successful charge from any SDK entry returns the balance to the caller; for
			// isFromSDK == -1 nothing happens.
			if (resultCode == RESULT_OK) {
				if(isFromSDK == 0 || isFromSDK == 1 || isFromSDK == 2){
					sendResult();
				}
			}
		} else if (requestCode == PayHelper.REQUEST_WAP_WEIXIN) {
			if (data == null) {
				return;
			}
			// Only results marked H5WEIXIN_RETURN are queried. The transaction id stored by
			// payhelper is preferred, and the returned tradeNo is used only when that id is empty.
			if ("H5WEIXIN_RETURN".equals(data.getStringExtra("From"))) {
				LogUtil.i("paysdk", "=======onActivityResult==" + data.getStringExtra("From"));
				String tradeNo =data.getStringExtra("tradeNo");
				LogUtil.i("paysdk", "=======onActivityResult==tradeNo :" +tradeNo+" merchantOrderId:"+data.getStringExtra("merchantOrderId")+" merchantId:"+data.getStringExtra("merchantId"));
				LogUtil.i("paysdk", "=======onActivityResult==getWWXTransId :" +payhelper.getWapWeiXinTransId());
				QueryChargingResult queryChargeResult = new QueryChargingResult(mPayActivity, this);
				queryChargeResult.queryChargeResult(!TextUtils.isEmpty(payhelper.getWapWeiXinTransId()) ? payhelper.getWapWeiXinTransId() : tradeNo, null, new QueryChargingResultListener() {
					@Override
					public void onSuccessListener() {
						int result = 0;
						AnalyticsDataHelper.dataStatistics_recharge("recharge_weixinwap_request_info", "0", "weixinwap",
								payhelper.getWapWeiXinTransId(), payhelper.getOpenAppid());
						startChargeResultActvity(result);
						LogUtil.i("paysdk", "queryChargingResult  onSuccessListener  ");

					}

					@Override
					public void onFailListener() {
						LogUtil.i("paysdk", "queryChargingResult  onFailListener  ");
					}
				});
			}
		} else if (requestCode == REQUEST_OVER_LIMIT){
			LogUtil.i("UserChargeHelper", "REQUEST_OVER_LIMIT1:" + MessageParams.getInstance().getOverLimitStatus());
			if (data == null) {
				 finishActivity();
			 }
			// check == 1 from the over-limit screen ends the whole flow through finishActivity;
			// any other value keeps the picker open.
			Bundle bundle = data.getExtras();
			if(bundle != null) {
			 int check = bundle.getInt("check");
			 LogUtil.i("UserChargeHelper", "REQUEST_OVER_LIMIT2:" + check);
			 if (check == 1) {
				 finishActivity();
			 }
			}
		}  else {
			if (data == null) {
				return;
			}
			// Any other request code is read as a union pay result under the pay_result extra.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				final String s = bundle.getString("pay_result");
				onUnionPayResult(s);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the reply returned to callers, a JSON object with status 1 and the balance held by
	 * UserInfoManager; if a put throws, the empty string is returned.
	 */
	private String getChargeResult() {
		String result = "";
		JSONObject obj = new JSONObject();
		try {
			obj.put("status", 1);
			obj.put("balance", UserInfoManager.getInstance().balance);
			result = obj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		};
		return result;
	}

	/**
	 * Builds and shows the loading dialog, always non-cancelable and ignoring outside touches, so
	 * the user waits until dismissDlg runs.
	 */
	private ProgressDialog showProgress(Context context, CharSequence title,
										CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Notifies the static callback if set, returns the same JSON as charge_result with RESULT_OK,
	 * and finishes. getChargeResult is called twice, so each receiver gets its own string.
	 */
	final void sendResult() {
		LogUtil.i("paysdk", "sendResult    ");
		if (callback != null) {
			callback.onFinished(true, 0, getChargeResult());
		}
		Intent it = new Intent();
		it.putExtra("charge_result", getChargeResult());
		setResult(RESULT_OK, it);
		this.finish();
	}

	/**
	 * Copies the charge context into payhelper only for an SDK entry with valid params; otherwise
	 * payhelper keeps whatever it held. isFromSDK 1 and 2 also pass the app key and session token,
	 * and only 2 passes the token encryption key; for 0 these stay null.
	 */
	final void buildUpPayHelper(PayHelper payhelper) {

		LogUtil.i("VBTypeChooseActivity","buildUpPayHelper strWeiXinTransId:"+strWeiXinTransId+"=aliQuickTransId="+aliQuickTransId);
		if (isFromSDK == 0 || isFromSDK == 1 || isFromSDK == 2) {
			if(chargeParamsObj.isValid()) {
				int tempAliAmount = chargeParamsObj.getNeedCharge();
				String appID = chargeParamsObj.getAppId();
				String cpOrderID = chargeParamsObj.getCpOrderID();
				String appKey = null;
				String gameST = null;
				String stEncrptKey = null;

				if(isFromSDK == 1 || isFromSDK == 2) {
					appKey = chargeParamsObj.getAppKey();
					gameST = chargeParamsObj.getStData();
				}
				if(isFromSDK == 2) stEncrptKey = chargeParamsObj.getStEncrptKey();

				payhelper.setActivity(this);
				payhelper.setPayActivity(mPayActivity);
				payhelper.setAppKey(appKey);
				payhelper.setAppID(appID);
				payhelper.setCpOrderID(cpOrderID);
				payhelper.setChargeType(mChargeType);
				payhelper.setIsFromSDK(isFromSDK);
				payhelper.setTempAliAmount(tempAliAmount);
				payhelper.setStrWeiXinTransId(strWeiXinTransId);
				payhelper.setAliQuickTransId(aliQuickTransId);
				// Calling getAliquickReturnUrl here also updates alipayReturnUrl, the prefix that
				// checkAlipayQuickResult later matches.
				payhelper.setAlipayReturnUrl(getAliquickReturnUrl());
				payhelper.setGameSt(gameST);
				payhelper.setStEncrptKey(stEncrptKey);
				payhelper.setCallback(callback);
			}
		}
	}

	private String getAliquickReturnUrl(){

		String pkgName = Utility.getLenovoMetaData(alipayquick,this);
		if(TextUtils.isEmpty(pkgName)){
			return alipayReturnUrl ;
		}
		alipayReturnUrl =pkgName+"://host/result";
		return alipayReturnUrl;

	}

	/**
	 * Handles the union pay result string. success, in any letter case, is confirmed with the
	 * server before the result screen opens; cancel only records a back event; any other non-empty
	 * value records a failure and leaves the user here. Empty input is ignored.
	 */
	public void onUnionPayResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			if (result.equalsIgnoreCase("success")) {

				try {
					QueryChargingResult queryChargeResult = new QueryChargingResult(mPayActivity, this);
					queryChargeResult.queryChargeResult(payhelper.getStrUnionPayTransId(), result,new QueryChargingResultListener() {
						@Override
						public void onSuccessListener() {
							int result = 0;
							AnalyticsDataHelper.dataStatistics_recharge("recharge_unionpay_request_info", "0", "unionpay",
									payhelper.getStrUnionPayTransId(), payhelper.getOpenAppid());
							startChargeResultActvity(result);
							AnalyticsDataHelper.trackEventChannelFinish("lenovoid_charge", "unionpay_charge_success",
									"success", "");
							LogUtil.i("paysdk", "queryChargingResult  onSuccessListener  ");

						}

						@Override
						public void onFailListener() {
							LogUtil.i("paysdk", "queryChargingResult  onFailListener  ");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!result.equalsIgnoreCase("cancel")) {
				AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "0", "unionpay",
						payhelper.getStrUnionPayTransId(),result ,payhelper.getOpenAppid());
				AnalyticsDataHelper.trackEventChannelFail("lenovoid_charge", "unionpay_charge_error",
						payhelper.getStrUnionPayTransId(), "",
						"failed");
			} else {
				// 取消回调
				AnalyticsDataHelper.dataStatistics_back("recharge_unionpay_back", payhelper.getOpenAppid());
			}
		}
	}

	/**
	 * Ends the flow as a success: SDK entries return the result to the caller, and the standalone
	 * entry opens the result screen with code 0.
	 */
	final void finishActivity(){
		if(isFromSDK == 0 || isFromSDK == 1 || isFromSDK == 2) {
			sendResult();
		}else {
			int result = 0;
			startChargeResultActvity(result);
		}
	}

	/**
	 * Opens ChargeResultActivity with the current mChargeType and result code (0 on success, 1 for
	 * a failed alipay quick return), then finishes this screen; if starting throws, the exception
	 * is swallowed and this screen stays open.
	 */
	final void startChargeResultActvity(int result){
		try {
			Intent it = new Intent(this,ChargeResultActivity.class);
			it.putExtra("chargeType",mChargeType);
			it.putExtra("charge_result",result);
			startActivity(it);
			this.finish();
		} catch (Exception e){
		}
	}

	@Override
	public void onResult(Intent data) {
		checkAlipayQuickResult(data);
	}
}
