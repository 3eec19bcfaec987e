/*
 * Declares no members of its own, so it behaves exactly as a BaseResponse does.
 */
package com.lenovo.lsf.pay.net.response;

public class EncryptResponse extends BaseResponse {
}
