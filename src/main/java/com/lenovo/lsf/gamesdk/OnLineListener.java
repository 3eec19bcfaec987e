package com.lenovo.lsf.gamesdk;

/**
 * Told the app's foreground time in seconds each time one of its activities is destroyed.
 */
public interface OnLineListener extends OnLineImpl {
}
