/*
 * Receives the outcome of an exit request; LenovoPayGateway answers onExit(true) at once.
 */
package com.obravan.app;

public interface IExitCallback {

	void onExit(boolean needTerminate);

	void onCancel();
}
