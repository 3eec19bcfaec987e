/*
 * A process-wide holder of plugin values that are set from outside: whether the plugin is loaded,
 * its package name, its category and the forced real-name flag.
 */
package com.lenovo.pay.mobile.plugin;

/**
 * The pay server's plugin info for this app: the package that takes its payments.
 */
public class PluginInfo {
	/**
	 * A single instance, created eagerly, so every caller reads and writes the same fields.
	 */
	private static PluginInfo instance = new PluginInfo();

	private boolean loaded;
	private String packageName;
	private int category;
	private int forceRealAuth;

	public static PluginInfo getInstance() {
		return instance;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setForceRealAuth(int forceRealAuth) {
		this.forceRealAuth = forceRealAuth;
	}
}
