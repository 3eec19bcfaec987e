/*
 * Holds one charge record parsed from a JSON object and turns its raw fields into display values.
 * parseJson fills fields from keys that are present and non-null, then returns the same instance.
 * The getters derive texts and icons, looking up result and pay-type labels by name through
 * ResourceProxy. Amounts are stored as integers and divided by ten for display, with a sign and a
 * V币 suffix.
 */
package com.lenovo.lsf.pay.net.parameter;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.StringUtil;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingRecord implements IParseJSON, Serializable {

    /**
     * Fixed so that serialized records stay readable while the fields stay compatible;
     * incompatible field changes may need a new value.
     */
    private static final long serialVersionUID = -1060949630977161577L;
    /** 充值状态 */
    private int               chargeStatus;
    /** 支付的单号 */
    private String            orderId;
    /** 冲入余额 */
    private int               rmbAmount;
    /** 充值成功余额 */
    private int               successAmount;
    /** 支付方式 */
    private int               channel;
    /** 支付方式 */
    private String            payTypeName;
    /** 充值平台 */
    private String            chargeFromName;
    /** 交易时间 */
    private String            strCreateData;

    /**
     * Status 1 gives the success text; any other value, including 0 when the key was missing,
     * gives the failed text.
     */
    public String getResult(Context context) {
        if (chargeStatus == 1) {
            return context.getResources().getString(ResourceProxy.string(context,
                    "com_lenovo_lsf_pay_trade_record_success"));
        } else {
            return context.getResources().getString(ResourceProxy.string(context,
                    "com_lenovo_lsf_pay_trade_record_failed"));
        }
    }

    /**
     * Divides by 10.0 and prints one decimal in the default locale: 125 becomes "12.5" and 120
     * becomes "12.0" before StringUtil.getStringIgnoreZero. In a locale that uses a decimal comma
     * the text is "12,5"; the suffix is added after that call.
     */
    public String getAibeibi(int value) {
        return StringUtil.getStringIgnoreZero(String.format(Locale.getDefault(), "%1.1f",
                value / 10.0))
                + "V币";
    }

    public String getRmbAmount() {
        return "+" + getAibeibi(rmbAmount);
    }

    /**
     * 支付方式名称，服务器未返回名称时按渠道取
     * 
     * @param context
     * @return
     */
    public String getInputType(Context context) {
        // A non-empty payTypeName from the server wins over the channel. Otherwise the channel
        // picks one of five resource texts; an unknown channel, including 0 when payType was
        // missing, gives an empty string.
        if (!TextUtils.isEmpty(payTypeName)) {
            return payTypeName;
        }else if (channel==12||channel==13||channel==21||channel==3||channel==4||channel==7) {
            return context.getResources().getString(ResourceProxy.string(context,
                    "com_lenovo_lsf_pay_traderecord_bankcard_text"));
        }else if (channel==27||channel==6) {
            return context.getResources().getString(
                    ResourceProxy.string(context, "com_lenovo_lsf_pay_goods_gamecard_text"));
        }else if (channel==5||channel==10) {
            return context.getResources().getString(
                    ResourceProxy.string(context, "com_lenovo_lsf_pay_goods_chargecard_text"));
        }else if (channel==1||channel==8) {
            return context.getResources().getString(
                    ResourceProxy.string(context, "com_lenovo_lsf_pay_goods_zhifubao_text"));
        }else if (channel==2||channel==9) {
            return context.getResources().getString(
                    ResourceProxy.string(context, "com_lenovo_lsf_pay_goods_caifutong_text"));
        }else {
            return "";
        }
        

    }

    /**
     * 按渠道取支付方式图标
     * 
     * @param context
     * @return
     */
    public int getPayTypeIcon(Context context) {
        // The groups differ from getInputType: 16 counts as bank card here, while 21, 27, 24 and
        // 25 have branches of their own. Any other channel, including 0, gets the fallback icon.
        if (channel==12||channel==13||channel==16||channel==3||channel==4||channel==7) {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_bankcard");
        } else if (channel==6) {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_gamecard");
        } else if (channel==5||channel==10) {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_chargecard");
        } else if (channel==1||channel==8) {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_zhifubao");
        } else if (channel==2||channel==9) {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_caifutong");
        }else if (channel==21)
        {
        	return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_unionpayicon");
        }else if (channel==27) {
			return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_gamecard");
		}else if (channel==24) {
			return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_chargesms");
		}else if (channel==25) {
			return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_wechat");
		} else {
            return ResourceProxy.drawable(context, "com_lenovo_lsf_pay_other");
        }
    }

    public String getSuccessAmount() {
        return "+" + getAibeibi(successAmount);
    }

    /**
     * Returns the same text for every record; no fee key is parsed.
     */
    public String getFee() {
        return "0.00元";
    }

    public String getCreateData() {
        return strCreateData;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlatForm() {
        return chargeFromName;
    }

    @Override
    public ChargingRecord parseJson(JSONObject jsonObject) {
        try {
            // A null object raises JSONException, which leaves through sneakyThrow unchanged.
            if (null == jsonObject) {
                throw new JSONException("JSONObject is null");
            }
            // Each key is read only if it is present and not JSON null, so missing keys keep the
            // current value (0 or null on a new instance). getInt still throws JSONException for a
            // value that is not a number.
            if (!jsonObject.isNull("chargeStatus")) {
                chargeStatus = jsonObject.getInt("chargeStatus");
            }
            if(!jsonObject.isNull("orderId")){
            	orderId = jsonObject.getString("orderId");
            }
            if (!jsonObject.isNull("rmbAmount")) {
            	rmbAmount = jsonObject.getInt("rmbAmount");
            }
            if (!jsonObject.isNull("successAmount")) {
            	successAmount = jsonObject.getInt("successAmount");
            }

            if (!jsonObject.isNull("payType")) {
            	// The payType key fills channel, which decides both getInputType and
            	// getPayTypeIcon.
            	channel = jsonObject.getInt("payType");
            }
            if (!jsonObject.isNull("payName")) {
            	payTypeName = jsonObject.getString("payName");
            }

            if (!jsonObject.isNull("chargeFromName")) {
            	chargeFromName= jsonObject.getString("chargeFromName");
            }
            if (!jsonObject.isNull("createDate")) {
            	strCreateData = jsonObject.getString("createDate");
            }
        } catch (Throwable e) {
            // Rethrows the original Throwable without wrapping; fields read before the failure
            // stay set. The throw keyword only marks the path as ending, since sneakyThrow never
            // returns.
            throw sneakyThrow(e);
        }
        return this;
    }

    /** 不声明受检异常地重新抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception passes through and
        // callers need not declare it.
        throw (T) thrown;
    }

}
