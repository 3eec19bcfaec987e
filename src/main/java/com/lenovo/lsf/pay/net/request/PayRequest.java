/*
 * Defines no fields, so toJson gives an empty JSON object.
 */
package com.lenovo.lsf.pay.net.request;

public class PayRequest extends BaseRequest {

}
