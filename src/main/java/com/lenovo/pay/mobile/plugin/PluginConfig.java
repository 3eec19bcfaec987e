package com.lenovo.pay.mobile.plugin;

import com.lenovo.pay.mobile.utils.Constants;

/**
 * The pay plugin APK this SDK works with.
 */
public class PluginConfig {
	private static PluginConfig instance = new PluginConfig();

	public static PluginConfig getInstance() {
		return instance;
	}

	public String getPluginPackage() {
		return Constants.PLUGIN_APK_PKGNAME;
	}
}
