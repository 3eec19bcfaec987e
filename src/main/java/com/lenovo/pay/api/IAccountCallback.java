/*
 * One method hands the app an int code, a message and a data string.
 */
package com.lenovo.pay.api;

public interface IAccountCallback {
	void onCallBackForApp(int code, String message, String data);
}
