/*
 * Callback with no arguments, signalling that a logout has finished.
 */
package com.lenovo.lsf.lenovoid;

public interface OnLogoutFinishListener {
    void onLogoutFinish();
}
