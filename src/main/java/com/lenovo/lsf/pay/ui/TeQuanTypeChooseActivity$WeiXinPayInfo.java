package com.lenovo.lsf.pay.ui;

/**
 * The WeChat pay data of an order.
 */
class TeQuanTypeChooseActivity$WeiXinPayInfo {
    String partnerId;
    String nonceStr;
    String prepayId;
    String sign;
    String strPackage;
    String timeStamp;
    String appID;
}
