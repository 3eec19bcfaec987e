/*
 * Declares no members, so it behaves exactly as a BaseResponse does.
 */
package com.lenovo.lsf.pay.net.response;

public class PayResponse extends BaseResponse {
}
