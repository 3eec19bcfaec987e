/*
 * Receives one outcome as an integer status and a message text.
 */
package com.obravan.account;

public interface RealNameSubmitCallback {

	void callback(int status, String msg);
}
