/*
 * Has no setters, so the body it sends is an empty object.
 */
package com.lenovo.lsf.pay.net.request;

public class EndSessionRequest extends BaseRequest {

}
