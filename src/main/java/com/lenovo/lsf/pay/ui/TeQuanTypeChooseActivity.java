/*
 * Shows the cashier screen for one order and routes the user's chosen payment channel to the
 * matching flow. onCreate reads the order from the launching Intent and sets the ServiceManager
 * key. onResume starts PayTypeTask to load channels, and showUI fills the list. onChargeChoosed
 * starts AliPayTask for type 8, or DoPayTask for types 7, 9 and 25, whose reply goes to
 * doYilianPay or doTenpay. Each flow ends in callbackForResult, which reports to the static
 * OnPayCallback. A non-null task field means that task is running, and each task clears its own
 * field in onPostExecute.
 */
package com.lenovo.lsf.pay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.pay.OnPayCallback;
import com.lenovo.lsf.pay.PayManager;
import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.parameter.Channel;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog$ITenPayWebViewCallback;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.StringUtil;
import com.lenovo.lsf.pay.utils.ToolUtils;
import com.lenovo.pop.utility.ToastUtils;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeQuanTypeChooseActivity extends BaseActivity {
    private static final String TAG = "TeQuanTypeChooseActivity";

    /**
     * Order fields copied from the Intent extras in onCreate and read directly by the task and
     * receiver classes in this package.
     */
    String mOrderid, mAppID, mProductName, mPrivatedata, mSt;
    /**
     * Order amount in currency units, 0 when the extra is absent; showUI treats 0 as a reason to
     * skip the minimum-fee check.
     */
    double mAmount;
    /**
     * Set in onChargeChoosed to the tapped channel type, then sent with the order request and read
     * by DoPayTask to choose the next step.
     */
    int mPayType;
    Context mContext;

    /**
     * Result codes passed to callbackForResult and on to OnPayCallback.onFinished as its second
     * argument.
     */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = 1;
    public static final int PAY_CANCEL = 2;
    private static final int CLOSE_PROGRESS_DLG = 1;
    /**
     * Static, so it is shared by every instance of this activity and stays set after it finishes;
     * setCallback must run before a payment for any result to be reported.
     */
    private static OnPayCallback payCallback;

    private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.lenovo.pay.plugin.yilian.broadcast";
    /**
     * Non-null only from the moment doYilianPay registers it until the receiver handles its first
     * matching broadcast.
     */
    TeQuanTypeChooseActivity$PayecoBroadcastReceiver mPayecoPayEndReceiver;
    private TeQuanTypeChooseActivity$CloseSmsSdkReceiver closeSmsReceiver;

    TeQuanTypeChooseActivity$MyHandler mHandler;

    ProgressDialog mProgressDialog;

    PreferencesHelper mHelper;

    TenPayWebViewDialog webViewDialog;

    public static void setCallback(OnPayCallback callback) {
        payCallback = callback;
    }

    /**
     * Maps the result code to the success flag and a fixed text for onFinished; resultStr is not
     * passed on. Any code other than the three constants is reported as unsuccessful with unknow.
     */
    public void callbackForResult(int result, String resultStr) {
        if (payCallback == null) {
            return;
        }
        if (result == PAY_FAILED) {
            payCallback.onFinished(false, result, "failed");
        } else if (result == PAY_CANCEL) {
            payCallback.onFinished(false, result, "cancel");
        } else if (result == PAY_SUCCESS) {
            payCallback.onFinished(true, result, "success");
        } else {
            payCallback.onFinished(false, result, "unknow");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        mOrderid = getIntent().getStringExtra("order_id");
        mAmount = getIntent().getDoubleExtra("amount", 0);
        mAppID = getIntent().getStringExtra("app_id");
        mProductName = getIntent().getStringExtra("product_name");
        mPrivatedata = getIntent().getStringExtra("private_data");
        mSt = getIntent().getStringExtra("current_st");

        setContentView(ResourceProxy.layout(mContext,"com_lenovo_lsf_pay_activity_tequan_typechoose"));

        mHelper = new PreferencesHelper(this);

        RelativeLayout layoutCashier = (RelativeLayout) findViewById(ResourceProxy.id(mContext,"layout_cashier"));
        layoutCashier.setVisibility(View.VISIBLE);
        TextView descText = (TextView) findViewById(ResourceProxy.id(mContext,"goods_item_name_and_account_text"));
        TextView priceText = (TextView) findViewById(ResourceProxy.id(mContext,"need_price"));

        String productName = mProductName;
        descText.setText(getResources().getString(
                ResourceProxy.string(mContext,"com_lenovo_lsf_pay_product_label"))
                + productName);

        // Converts the amount to hundredths before formatting, for example 12.5 becomes
        // Math.round(1250.0) = 1250; rounding absorbs double errors such as 0.29*100 =
        // 28.999999999999996, which becomes 29.
        priceText.setText(getString(ResourceProxy.string(mContext,"com_lenovo_lsf_pay_charge_tequan_pay_value"))+" \uffe5"
                + StringUtil.getPrice((int) Math.round(mAmount*100), ""));


        String strSecret = PayManager.getInstance().getmPaySecret();
        // Sets the key on the shared ServiceManager instance before onResume starts the first
        // request.
        ServiceManager.getInstance().setPRIVATE_KEY(strSecret);

        mHandler = new TeQuanTypeChooseActivity$MyHandler(this);

        AnalyticsDataHelper.initAnalyticsTracker(this);
        AnalyticsDataHelper.trackEvent(
                "lenovoid_charge",
                "charge_type_ui_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so the null check keeps the receiver
        // registered once; onDestroy unregisters it.
        if (closeSmsReceiver == null) {
            closeSmsReceiver = new TeQuanTypeChooseActivity$CloseSmsSdkReceiver(this, this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("close_sms_activity");
            registerReceiver(closeSmsReceiver, intentFilter);
        }
        if (ToolUtils.isNetworkAvailable(this)) {
            // Skips a new load while one is running; because PayTypeTask clears this field when it
            // ends, each later resume reloads the channel list.
            if (paytypetask == null) {
                paytypetask = new TeQuanTypeChooseActivity$PayTypeTask(this);
                paytypetask.execute();
            }
        } else {
            // Without a network only an information dialog is shown; the list stays empty until a
            // later resume finds a connection.
            final Drawable img = getResources().getDrawable(
                    ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_network_error"));
            new MyMessageDialog(this)
                    .setMessage(
                            ResourceProxy.string(mContext,
                                    "com_lenovo_lsf_pay_network_unconnent"))
                    .setCancelable(false).setIcon(img)
                    .setCanceledOnTouchOutside(false)
                    .setOnSureEvent(new OnSureEventListener() {
                        @Override
                        public void onSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (closeSmsReceiver != null) {
            unregisterReceiver(closeSmsReceiver);
        }
        super.onDestroy();
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(mContext,"com_lenovo_lsf_pay_cashier_title"));
    }

    TeQuanTypeChooseActivity$PayTypeTask paytypetask;

    /**
     * Row maps built by showUI; onChargeChoosed reads them by list position, so rows must stay in
     * the same order as the adapter's data.
     */
    private ArrayList listItems;
    final void showUI(List<Channel> mChannerl) {
        listItems = new ArrayList();
        for(Channel channel : mChannerl) {
            // channels with a minimum fee are skipped when the amount is below it
            if(channel.getType() == 7 || channel.getType() == 21) {
                // With amount 5.0 and minimum fee 10 the channel is skipped; an amount of 0 never
                // skips.
                if(mAmount > 0 && mAmount < channel.getMinfee()) {
                    continue;
                }
            }

            Map<String, Object> listem = new HashMap<String, Object>();

            int resId = getPayTypeIcon(channel);
            // Channels whose type has no icon get no row, so only types 7, 8, 9 and 25 can appear.
            if(resId != -1) {
                listem.put("ItemImage", resId);// add images
                listem.put("ItemText", channel.getName());//add name
                listem.put("type", channel.getType());//type
                listem.put("minifee", channel.getMinfee());
                listem.put("feerate", channel.getFeeRate());
                listItems.add(listem);
            }
        }
        ListView lv = (ListView) findViewById(ResourceProxy.id(mContext,"list_charge_type"));
        // Only ItemImage and ItemText are bound to views; type, minifee and feerate stay in the
        // map for the click handler.
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                listItems,
                ResourceProxy.layout(mContext,"com_lenovo_lsf_pay_activity_list_typechoose_item"),
                new String[]{"ItemImage", "ItemText"},
                new int[]{ResourceProxy.id(mContext,"iv_otherlogin_item_ico"),
                        ResourceProxy.id(mContext,"iv_otherlogin_item_text")}
        );
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long arg3) {
                onChargeChoosed(pos);
            }

        });
    }

    /**
     * Returns -1 for any type without a drawable, which showUI treats as a channel to hide.
     */
    private int getPayTypeIcon(Channel channel) {
        int resId = -1;
        if(channel.getType() == 7) {
            resId = ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_bankcard");
		} else if(channel.getType() == 8) {
		    resId = ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_zhifubao");
		} else if(channel.getType() == 9) {
		    resId = ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_caifutong");
        } else if(channel.getType() == 25) {
            resId = ResourceProxy.drawable(mContext, "com_lenovo_lsf_pay_wechat");
        }
		return resId;
    }

    final void onChargeChoosed(int pos) {
        // Ignores positions past the end of listItems.
        if(pos < listItems.size()) {
            HashMap items = (HashMap) listItems.get(pos);
            int type = (Integer) items.get("type");
            mPayType = type;
            if(type == 7) {
                // Types 7, 9 and 25 share dopaytask, so while any of them is fetching an order a
                // tap on another is ignored.
                if(dopaytask == null) {
                    dopaytask = new TeQuanTypeChooseActivity$DoPayTask(this);
                    dopaytask.execute();
                }
            } else if(type == 8) {
                if(doalipaytask == null) {
                    doalipaytask = new TeQuanTypeChooseActivity$AliPayTask(this);
                    doalipaytask.execute();
                }
            } else if(type == 9) {
                if(dopaytask == null) {
                    dopaytask = new TeQuanTypeChooseActivity$DoPayTask(this);
                    dopaytask.execute();
                }
            } else if(type == 25) {
                // An empty version string leads to the not installed failure; both refusal paths
                // report PAY_FAILED without starting a task.
                String versionWX = ToolUtils.getWeiXinVersion(this, "com.tencent.mm");
                if(!TextUtils.isEmpty(versionWX)) {
                    // wei xin available
                    if(compareVersion(versionWX, "6.0.2") >=0) {
                        if(dopaytask == null) {
                            dopaytask = new TeQuanTypeChooseActivity$DoPayTask(this);
                            dopaytask.execute();
                        }
                    } else {
                        callbackForResult(PAY_FAILED, "version is low");
                        // wei xin version is too low
                        ToastUtils.makeText(this, getResources().getString(
                                        ResourceProxy.string(mContext, "com_lenovo_lsf_pay_weixin_version_low_text")),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    callbackForResult(PAY_FAILED, "not installed");
                    ToastUtils.makeText(this, getResources().getString(
                                    ResourceProxy.string(mContext, "com_lenovo_lsf_pay_weixin_needinstall_text")),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Compares dotted versions segment by segment using each segment's leading digits, counting a
     * missing or non-numeric segment as 0. For example, 6.0.10 against 6.0.2 compares 6=6, then
     * 0=0, then 10>2 and returns 1, while 6.0 against 6.0.0 returns 0.
     */
    static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The regex keeps the leading digit run, so 2b becomes 2 and beta becomes empty.
            String sa = i < a.length ? a[i].replaceFirst("(?s)^(\\d*).*$", "$1") : "";
            String sb = i < b.length ? b[i].replaceFirst("(?s)^(\\d*).*$", "$1") : "";
            // Long.parseLong throws NumberFormatException for a digit run too long to fit in a
            // long.
            long x = sa.length() == 0 ? 0 : Long.parseLong(sa);
            long y = sb.length() == 0 ? 0 : Long.parseLong(sb);
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Sets mProgressDialog to null on both the normal and the exception path, so callers see null
     * after this call.
     */
    final void dismissDlg() {
        try {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            mProgressDialog = null;
        }
    }

    /**
     * Returns an already shown dialog that neither the back key nor an outside touch can close; it
     * stays until dismissDlg. Each task stores it in mProgressDialog in onPreExecute.
     */
    final ProgressDialog showProgress(Context ctx, CharSequence title,
                                      CharSequence message, boolean indeterminate, boolean cancleableoutside) {
        ProgressDialog dlg = new ProgressDialog(ctx);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setIndeterminate(indeterminate);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        return dlg;
    }

    /**
     * Non-null while an AliPayTask is running; AliPayTask clears it in onPostExecute.
     */
    TeQuanTypeChooseActivity$AliPayTask doalipaytask;

    TeQuanTypeChooseActivity$DoPayTask dopaytask;

    /**
     * Takes the raw order reply from DoPayTask and registers the receiver before launching the
     * plugin activity, so it is listening by the time the plugin sends
     * PAYECO_PLUGIN_PAYEND_ACTION. The order JSON, that action and the environment go to the
     * plugin as extras.
     */
    final void doYilianPay(String result) {
        String orderInfo = parseOrderInfo(result);
        // An order reply without payInfo stops here with a toast and no callback.
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtils.makeText(TeQuanTypeChooseActivity.this,
                    ResourceProxy.string(mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        LogUtil.d(TAG, "DoPayTask result =" +result);
        mPayecoPayEndReceiver = new TeQuanTypeChooseActivity$PayecoBroadcastReceiver(this);
        // The order id becomes the receiver's transId for its failure analytics.
        mPayecoPayEndReceiver.setTransId(mOrderid);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAYECO_PLUGIN_PAYEND_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mPayecoPayEndReceiver, filter);

        Intent yilianIntent = new Intent(this, PayecoPluginLoadingActivity.class);
        yilianIntent.putExtra("upPay.Req", orderInfo); // request json string
        yilianIntent.putExtra("Broadcast", PAYECO_PLUGIN_PAYEND_ACTION); // the broadcast that PayecoPluginLoadingActivity will send back after payment
        yilianIntent.putExtra("Environment", ToolUtils.getYiLianEnv(this)); // current environment
        startActivity(yilianIntent);
    }


    /**
     * Shows the payInfo from the reply in a TenPayWebViewDialog whose outcome arrives through
     * wapPayCallback.
     */
    final void doTenpay(String result) {
        String orderInfo = parseOrderInfo(result);
        String transId = mOrderid;
        webViewDialog = new TenPayWebViewDialog(this, orderInfo);
        webViewDialog.setTransId(transId);
        webViewDialog.SetPayCallback(wapPayCallback);

        try {
            // Showing the dialog is skipped on a finishing activity; if show throws, the dialog is
            // dismissed instead.
            if(!isFinishing()) {
                webViewDialog.show();
                LogUtil.i(TAG, "webViewDialog.show()");
            }
        } catch (Exception e) {
            if(webViewDialog != null) {
                webViewDialog.dismiss();
            }
        }
    }

    /**
     * Handles the four TenPay dialog outcomes; only success finishes the activity, while the other
     * three dismiss the dialog and leave the cashier open for another choice.
     */
    TenPayWebViewDialog$ITenPayWebViewCallback wapPayCallback = new TenPayWebViewDialog$ITenPayWebViewCallback() {

        @Override
        public void PaySuccess() {
            callbackForResult(PAY_SUCCESS, "pay success");
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void PayError(String errorCode) {
            callbackForResult(PAY_FAILED, "pay error");
            webViewDialog.dismiss();
            AnalyticsDataHelper.trackEventChannelFail(
                    "lenovoid_charge",
                    "tencent_charge_error",
                    webViewDialog.getTransId(),
                    "",
                    errorCode);
            ToastUtils.makeText(TeQuanTypeChooseActivity.this,
                    ResourceProxy.string(mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void PayCancel() {
            callbackForResult(PAY_CANCEL, "pay cancel");
            webViewDialog.dismiss();
            AnalyticsDataHelper.dataStatistics_back(
                    "recharge_tenpay_back",mAppID);
            ToastUtils.makeText(TeQuanTypeChooseActivity.this,
                    ResourceProxy.string(mContext, "com_lenovo_lsf_pay_canceled"), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void PayFailed() {
            callbackForResult(PAY_FAILED, "pay failed");
            webViewDialog.dismiss();
            AnalyticsDataHelper.dataStatistics_recharge(
                    "recharge_click_recharge",
                    "0",
                    "tenpay",
                    webViewDialog.getTransId(),
                    null,
                    mAppID);
            ToastUtils.makeText(TeQuanTypeChooseActivity.this,
                    ResourceProxy.string(mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                    .show();
        }
    };
    
	/**
	 * Returns data.payInfo as a string when resCode is 0. A nonzero code or a JSON error gives
	 * null, and a missing payInfo gives an empty string; callers check both with
	 * TextUtils.isEmpty.
	 */
	final String parseOrderInfo(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			int code = resultObj.getInt("resCode");
			if (code != 0) {
				return null;
			}

			JSONObject data = resultObj.getJSONObject("data");
			if (data == null) {
				return null;
			}
			
			String payInfo = data.optString("payInfo");

			return payInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Reads the payInfo object of a reply with resCode 0 into a
     * TeQuanTypeChooseActivity$WeiXinPayInfo; each of the seven keys is required, and a missing
     * key or nonzero code yields null.
     */
    private TeQuanTypeChooseActivity$WeiXinPayInfo parseWinxinPayInfo(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.getInt("resCode");
            if (code != 0) {
                return null;
            }

            JSONObject data = resultObj.getJSONObject("data");
            if (data == null) {
                return null;
            }

            JSONObject payInfo = data.getJSONObject("payInfo");

            TeQuanTypeChooseActivity$WeiXinPayInfo weiXinPayInfo = new TeQuanTypeChooseActivity$WeiXinPayInfo();
            weiXinPayInfo.partnerId = payInfo.getString("partnerid");
            weiXinPayInfo.nonceStr = payInfo.getString("noncestr");
            weiXinPayInfo.prepayId = payInfo.getString("prepayid");
            weiXinPayInfo.sign = payInfo.getString("sign");
            weiXinPayInfo.strPackage = payInfo.getString("package");
            weiXinPayInfo.timeStamp = payInfo.getString("timestamp");
            weiXinPayInfo.appID = payInfo.getString("appid");

            return weiXinPayInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
