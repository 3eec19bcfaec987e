/*
 * Sets no fields of its own; it posts an empty JSON object.
 */
package com.lenovo.lsf.pay.net.request;

public class EncryptRequest extends BaseRequest {

}
