/*
 * One method reports, as a boolean, whether the plugin was loaded.
 */
package com.lenovo.pay.api;

public interface PluginInfoCallback {
	void getPluginResult(boolean loaded);
}
