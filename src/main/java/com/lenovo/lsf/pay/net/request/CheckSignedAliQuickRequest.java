/*
 * Adds no fields, so its body is an empty JSON object.
 */
package com.lenovo.lsf.pay.net.request;

public class CheckSignedAliQuickRequest extends BaseRequest {

}
