/*
 * Declares no fields and no parsing of its own beyond BaseResponse.
 */
package com.lenovo.lsf.pay.net.response;

public class NullResponse extends BaseResponse {
}
