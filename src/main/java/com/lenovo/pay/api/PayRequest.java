/*
 * Collects payment parameters in a key-sorted map, signs a fixed concatenation of selected values
 * with Tools.sign, and serializes every parameter as URL-encoded key=value pairs joined by & with
 * the signature last. Callers fill the map through addParam and then call genSignedUrlParamString,
 * which validates the order number, price and key, and writes extra entries into the same map
 * before building the string.
 */
package com.lenovo.pay.api;

import android.text.TextUtils;

import com.lenovo.lsf.pay.sign.Tools;
import com.lenovo.lsf.pay.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * 支付数据封装
 *
 */
public class PayRequest {
    /**
     * 日志TAG
     */
    static final String TAG_APP = "PayRequest";
    private static final String SEPORATOR = "&";
    private static final String EQUALS = "=";
    private static final String TAG_SIGNVALUE = "signvalue";
    private static final String TAG_WARESID = "waresid";
    private static final String TAG_CPPRIVATEINFO = "cpprivateinfo";
    private static final String TAG_EXORDERNO = "exorderno";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUALITY = "quantity";
    private static final String TAG_RSAVER = "rsaVer";
    private static final String TAG_APPID = "appid";

    static final int EXORDER_MAX_LENGTH = 50;
    static final String EXORDERNO_ERRMSG = "exOrderNo can not longer than "
            + EXORDER_MAX_LENGTH + "!";
    private static final String TAG_CPPRIVATEKEY = "cpprivatekey";

    /**
     * TreeMap orders keys as Strings, so output pairs come alphabetically (appid before exorderno
     * before price); exorderno must hold a String and price an Integer when signing.
     */
    private Map mParamMap = new TreeMap();

    public PayRequest() {

    }

    /**
     * 添加支付数据
     *
     * @param tag   关键字
     * @param value 内容
     */
    public void addParam(String tag, Object value) {
        // A null tag is dropped, since TreeMap cannot compare it; a repeated tag replaces the
        // earlier value.
        if (tag != null) {
            mParamMap.put(tag, value);
        }
    }

    /**
     * 拼接签名
     *
     * @param valueMap map 待签名数据
     * @param pk       私钥
     * @return 签名结果
     */
    private String buildSignValue(Map valueMap, String pk) {
        StringBuilder buildSignValue = new StringBuilder();
        // Appending "" turns a missing entry into the text null, which the next check maps back to
        // empty, so an absent cpprivateinfo adds nothing.
        String cpPrivateInfo = valueMap.get(TAG_CPPRIVATEINFO) + "";
        if (TextUtils.isEmpty(cpPrivateInfo) || cpPrivateInfo.equalsIgnoreCase("null")) {
            cpPrivateInfo = "";
        }
        // Forces quantity to 1 in the shared map, overriding any caller value, so the signed text
        // and the serialized quantity pair match.
        valueMap.put(TAG_QUALITY, 1);
        // Example: waresid 7, no cpprivateinfo, exorderno A1, price 100, quantity 1, rsaVer v,
        // appid 9 gives the signed text 7A11001v9.
        buildSignValue.append(valueMap.get(TAG_WARESID)).append
                (cpPrivateInfo).append(valueMap.get(TAG_EXORDERNO))
                .append(valueMap.get(TAG_PRICE))
                .append(valueMap.get(TAG_QUALITY))
                .append(valueMap.get(TAG_RSAVER))
                .append(valueMap.get(TAG_APPID));

        return Tools.sign(buildSignValue.toString(), pk, "utf-8");
    }

    /**
     * 组装支付数据并签名 签名数据为 waresid + cpprivateinfo +exorderno + price +
     * quantity + rsaVer + appid
     *
     * @return 组装完毕的数据，校验失败时返回null
     */
    public String genSignedUrlParamString(String priviteKey) {
        mParamMap.put(TAG_CPPRIVATEKEY, priviteKey);
        // Rejected in order: empty, longer than 50, containing = or &; each logs and returns null
        // before signing.
        String exOrderNo = (String) mParamMap.get(TAG_EXORDERNO);
        if (TextUtils.isEmpty(exOrderNo)) {
            LogUtil.e(TAG_APP, "外部订单号不能为空");
            return null;
        }
        if ((exOrderNo.length()) > EXORDER_MAX_LENGTH) {
            LogUtil.e(TAG_APP, "外部订单号长度不能超过" + EXORDER_MAX_LENGTH + "位");
            return null;
        }
        if (exOrderNo.contains(EQUALS) || exOrderNo.contains(SEPORATOR)) {
            LogUtil.e(TAG_APP, "外部订单号不能包含" + EQUALS + "和" + SEPORATOR);
            return null;
        }

        // 2147483 passes, 2147484 is rejected.
        int orderPrice = (Integer) mParamMap.get(TAG_PRICE);
        if (orderPrice > 2147483) {
            LogUtil.e(TAG_APP, "订单支付金额过大，请检查金额");
            return null;
        }

        StringBuilder paySb = new StringBuilder();
        String checkCpPrivateKey = priviteKey;
        if (TextUtils.isEmpty(checkCpPrivateKey)) {
            LogUtil.e(TAG_APP, "商品私钥为空，请检查!!");
            return null;
        }
        // Signing runs before the loop because it writes quantity into the map.
        String signValue = buildSignValue(mParamMap, priviteKey);
        // 遍历map中的支付内容，拼接起来
        Set keys = mParamMap.keySet();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String tag = (String) keyIterator.next();
            // Null values become empty strings; values are URL-encoded as UTF-8, so & becomes %26
            // and a space +.
            String value = Objects.toString(mParamMap.get(tag), "");
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            paySb.append(tag);
            paySb.append(EQUALS);
            paySb.append(value);
            paySb.append(SEPORATOR);
        }

        // The signature follows every map pair, appended as Tools.sign returned it, without URL
        // encoding.
        paySb.append(TAG_SIGNVALUE);
        paySb.append(EQUALS);
        paySb.append(signValue);

        return paySb.toString();
    }
}
