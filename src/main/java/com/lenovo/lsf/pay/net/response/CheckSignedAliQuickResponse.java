/*
 * Adds nothing, so only errorCode, errorMsg and payTransID are read.
 */
package com.lenovo.lsf.pay.net.response;

public class CheckSignedAliQuickResponse extends BaseResponse {
}
