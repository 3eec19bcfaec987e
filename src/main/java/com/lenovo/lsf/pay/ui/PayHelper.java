/*
 * Holds one charge's settings, filled by setters from the calling screen, and runs the order flow
 * that all four start methods share. charge sends a ChargeRequest, answer turns the reply into a
 * Channel start, and each Channel opens its payment route and keeps the order's trans id where the
 * caller's result handler will read it. The setters must run before a start method, because charge
 * reads the fields at call time. When CloudAuth.isCloud is set, the qrCode Channel replaces the
 * chosen one and fetches a second response for the QR screen.
 */
package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.pay.OnPayCallback;
import com.lenovo.lsf.pay.net.ProgressServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.ChargeCashRequest;
import com.lenovo.lsf.pay.net.request.ChargeRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.ChargeResponse;
import com.lenovo.lsf.pay.plugin.alipayquick.AlipayIdHelper;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog$ITenPayWebViewCallback;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.ToolUtils;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pop.utility.ToastUtils;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

/**
 * Charges an amount (fen) through one channel: the pay server makes the order
 * (ServiceManager.charge), then the channel is started with the order's pay data. The bank card
 * plugin answers in onActivityResult (REQUEST_PLUGIN, extra pay_result), Alipay quick comes back
 * through TempVBTypeChooseActivity, WeChat H5 in onActivityResult 120, Tenpay through its dialog.
 * In cloud play the order's QR code is shown instead of the channel.
 */
public class PayHelper {
    /**
     * Request codes that the calling activity's onActivityResult matches to tell the card plugin's
     * return from WeChat's.
     */
    static final int REQUEST_PLUGIN = 10;
    static final int REQUEST_WAP_WEIXIN = 120;

    private Activity activity;
    private ChargePayActivity payActivity;
    private String appKey;
    private String appID;
    private String cpOrderID;
    private int chargeType;
    /**
     * -1 until set; passed on to AlipayIdHelper for the Alipay quick return.
     */
    private int isFromSDK = -1;
    /**
     * Amount in fen for every channel, not only Alipay; charge sends it and the QR screen shows
     * it.
     */
    private int tempAliAmount;
    /**
     * 0 or less means no cap. AmountChooseActivity never sets it, so the Alipay charges it starts
     * are not capped.
     */
    private int maxAliQuickAmount;
    /**
     * Each channel stores the trans id from its order here before handing off, for the later
     * result query.
     */
    private String strWeiXinTransId;
    private String aliQuickTransId;
    private String strUnionPayTransId;
    private String strTenpayTransId;
    private String alipayReturnUrl;
    /**
     * When empty, charge authenticates with the st from UserInfoManager instead.
     */
    private String gameSt;
    private String stEncrptKey;
    private OnPayCallback callback;
    private TenPayWebViewDialog$ITenPayWebViewCallback tenpayCallback;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPayActivity(ChargePayActivity payActivity) {
        this.payActivity = payActivity;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setIsFromSDK(int isFromSDK) {
        this.isFromSDK = isFromSDK;
    }

    public void setTempAliAmount(int tempAliAmount) {
        this.tempAliAmount = tempAliAmount;
    }

    public void setMaxAliQuickAmount(int maxAliQuickAmount) {
        this.maxAliQuickAmount = maxAliQuickAmount;
    }

    public void setStrWeiXinTransId(String strWeiXinTransId) {
        this.strWeiXinTransId = strWeiXinTransId;
    }

    public void setAliQuickTransId(String aliQuickTransId) {
        this.aliQuickTransId = aliQuickTransId;
    }

    public void setAlipayReturnUrl(String alipayReturnUrl) {
        this.alipayReturnUrl = alipayReturnUrl;
    }

    public void setGameSt(String gameSt) {
        this.gameSt = gameSt;
    }

    public void setStEncrptKey(String stEncrptKey) {
        this.stEncrptKey = stEncrptKey;
    }

    public void setCallback(OnPayCallback callback) {
        this.callback = callback;
    }

    public void setTenpayCallback(TenPayWebViewDialog$ITenPayWebViewCallback tenpayCallback) {
        this.tenpayCallback = tenpayCallback;
    }

    public String getAliQuickTransId() {
        return aliQuickTransId;
    }

    public String getOpenAppid() {
        return appID;
    }

    public String getWapWeiXinTransId() {
        return strWeiXinTransId;
    }

    public String getStrUnionPayTransId() {
        return strUnionPayTransId;
    }

    public String getStrTenpayTransId() {
        return strTenpayTransId;
    }

    /** Bank card (7) and UnionPay (21): the card plugin, which answers pay_result. */
    public void startYinlianCharge() {
        charge(new Channel() {
            @Override
            void start(ChargeResponse order) {
                // Saved before the plugin starts, so onActivityResult can query with it.
                strUnionPayTransId = order.getPayTransID();
                Intent intent = new Intent(activity, PayecoPluginLoadingActivity.class);
                intent.putExtra("upPay.Req", order.getPayInfo());
                intent.putExtra("Environment", ToolUtils.getYiLianEnv(activity));
                activity.startActivityForResult(intent, REQUEST_PLUGIN);
            }
        });
    }

    /** Alipay quick (8): Alipay's pay page, which returns to alipayReturnUrl. */
    public void startAliPayNormalQuickCharge() {
        // With a cap of 50000 fen, a 60000 fen charge shows the toast and no order is made.
        if (maxAliQuickAmount > 0 && tempAliAmount > maxAliQuickAmount) {
            ToastUtils.makeText(activity, ResourceProxy.string(activity, "com_lenovo_lsf_pay_over_max_amount"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        charge(new Channel() {
            @Override
            void start(ChargeResponse order) {
                aliQuickTransId = order.getPayTransID();
                // Also kept in the AlipayIdHelper singleton, because the answer arrives outside
                // this helper and is read from there.
                AlipayIdHelper.getInstance().setAliQuickTransId(aliQuickTransId);
                AlipayIdHelper.getInstance().setIsFromSdk(isFromSDK);
                // payInfo is opened as a URI by whichever app handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.getPayInfo())));
            }
        });
    }

    /** WeChat (25, 28): WeChat's H5 pay page, which answers onActivityResult 120. */
    public void startWapWeiXinCharge() {
        charge(new Channel() {
            @Override
            void start(ChargeResponse order) {
                strWeiXinTransId = order.getPayTransID();
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(order.getPayInfo())),
                        REQUEST_WAP_WEIXIN);
            }
        });
    }

    /** Tenpay (9): Tenpay's pay page in a dialog, which answers tenpayCallback. */
    public void startTenpayCharge() {
        charge(new Channel() {
            @Override
            void start(ChargeResponse order) {
                strTenpayTransId = order.getPayTransID();
                // payInfo is the address the dialog's WebView loads.
                TenPayWebViewDialog dialog = new TenPayWebViewDialog(activity, order.getPayInfo());
                dialog.setTransId(strTenpayTransId);
                dialog.SetPayCallback(tenpayCallback);
                dialog.show();
            }
        });
    }

    private abstract class Channel {
        abstract void start(ChargeResponse order);
    }

    private void charge(final Channel channel) {
        ChargeRequest request = new ChargeRequest();
        // The game's st from the charge parameters takes priority; an empty one falls back to the
        // signed-in user's st.
        request.setAuthName(TextUtils.isEmpty(gameSt) ? UserInfoManager.getInstance().getmSt() : gameSt);
        request.setAppID(appID);
        request.setChargeType(chargeType);
        request.setAmount(tempAliAmount);
        request.setCpOrderID(cpOrderID);
        // The Alipay return address is sent for every channel; it is null unless the caller set
        // it.
        request.setReturnUrl(alipayReturnUrl);
        request.setAppKey(appKey);
        // In cloud play the chosen channel is dropped for qrCode, so this charge does not set that
        // channel's trans id field.
        ServiceManager.getInstance().charge(activity, request, answer(CloudAuth.isCloud ? qrCode : channel));
    }

    /** Cloud play: the order's code, asked of the server, on the QR screen for a phone to pay. */
    private final Channel qrCode = new Channel() {
        @Override
        void start(final ChargeResponse order) {
            // A second request, keyed by the first order's trans id, asks for the code; its
            // reply's payInfo becomes the QR content.
            ChargeCashRequest request = new ChargeCashRequest();
            request.setPayTransID(order.getPayTransID());
            ServiceManager.getInstance().getQRCode(activity, request, answer(new Channel() {
                @Override
                void start(ChargeResponse code) {
                    QRcodeActivity.startActivity(activity, code.getPayInfo(), tempAliAmount, order.getPayTransID(),
                            chargeType == 8 ? 1 : 0, LenovoPayApi.m_iAppCallbackListener);
                }
            }));
        }
    };

    private ProgressServiceListener answer(final Channel channel) {
        return new ProgressServiceListener(activity,
                activity.getString(ResourceProxy.string(activity, "com_lenovo_lsf_pay_loading_cashier"))) {
            @Override
            public void onPostExeute(BaseResponse response) {
                // The progress dialog is closed first, before anything else; a reply for an
                // activity that is finishing is then dropped.
                finishProgressDialog();
                if (activity.isFinishing()) {
                    return;
                }
                // 0 starts the channel, with the reply taken as a ChargeResponse; -2 sends the
                // user to sign in again. Any other code shows the server's message, or the default
                // failure text when that message is empty.
                if (response.getErrorCode() == 0) {
                    channel.start((ChargeResponse) response);
                } else if (response.getErrorCode() == -2) {
                    payActivity.loginOut(activity, Field.KEFU_PHONE);
                } else {
                    String msg = response.getErrorMsg();
                    ToastUtils.makeText(activity, TextUtils.isEmpty(msg)
                            ? activity.getString(ResourceProxy.string(activity, "com_lenovo_lsf_pay_failed")) : msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
