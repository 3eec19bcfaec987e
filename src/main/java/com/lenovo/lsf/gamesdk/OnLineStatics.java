/*
 * Process-wide singleton over OnLineStatisticsClass, created lazily under a lock;
 * setOnLineListener installs the listener through the inherited setOnLineImpl.
 */
package com.lenovo.lsf.gamesdk;

/**
 * The process's one foreground-time counter.
 */
public class OnLineStatics extends OnLineStatisticsClass {

	private static OnLineStatics instance;

	public static synchronized OnLineStatics getInstance() {
		if (instance == null) {
			instance = new OnLineStatics();
		}
		return instance;
	}

	public void setOnLineListener(OnLineListener listener) {
		setOnLineImpl(listener);
	}
}
