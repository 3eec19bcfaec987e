/*
 * Holds one consumption record parsed from a JSON object and formats its amount for display.
 * parseJson fills fields from keys that are present and non-null, then returns the same instance.
 */
package com.lenovo.lsf.pay.net.parameter;

import com.lenovo.lsf.pay.utils.StringUtil;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionRecord implements IParseJSON, Serializable {
    private static final long serialVersionUID = -1060949630977161578L;
    /** 商品名称 */
    private String            wareName;
    /** 商品金额 */
    private int amount;
    /** 交易时间 */
    private String            strCreateData;
    
    private String           orderId;
    /**
     * Example: 50 becomes "5.0" in the default locale's decimal style, then passes through
     * StringUtil.getStringIgnoreZero before the suffix is added.
     */
    private String getAibeibi(int value) {
        return StringUtil.getStringIgnoreZero(String.format(Locale.getDefault(), "%1.1f",
                value / 10.0))
                + "V币";
    }
    
    /**
     * Adds a minus sign; getSuccessAmount returns the same text without a sign.
     */
    public String getAmount() {
        return "-" + getAibeibi(amount);
    }
    
    public String getSuccessAmount() {
        return getAibeibi(amount);
    }
    
    public void setAmount(int amount) {
		this.amount = amount;
	}

    public String getResult(){
    	return "成功";
    }
    public String getCreateDate() {
        return strCreateData;
    }
    
    public String getWareName(){
    	return wareName;
    }

    @Override
    public ConsumptionRecord parseJson(JSONObject jsonObject) {
        try {
            if (null == jsonObject) {
                throw new JSONException("JSONObject is null");
            }
            if(!jsonObject.isNull("amount")){
            	amount = jsonObject.getInt("amount");
            }
            // The item name is taken from the code key.
            if(!jsonObject.isNull("code")){
            	wareName = jsonObject.getString("code");
            }
            if(!jsonObject.isNull("orderId")){
            	orderId = jsonObject.getString("orderId");
            }
            if(!jsonObject.isNull("createDate")){
            	strCreateData = jsonObject.getString("createDate");
            }
        } catch (Throwable e) {
            // Rethrows the original exception unwrapped, including the JSONException for a null
            // object.
            throw sneakyThrow(e);
        }
        return this;
    }

	public String getOrderId() {
		return orderId;
	}

    /** 不声明受检异常地重新抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
	
}
