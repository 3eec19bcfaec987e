/*
 * Completion callback: ret tells success and data carries result text, which the quick-login
 * adapter in LenovoIDApi ignores.
 */
package com.lenovo.lsf.lenovoid;

public interface OnAuthenListener {
    void onFinished(boolean ret, String data);
}
