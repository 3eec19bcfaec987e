package com.lenovo.lsf.pay.net.request;

public class ChargeCashRequest extends BaseRequest {

}
