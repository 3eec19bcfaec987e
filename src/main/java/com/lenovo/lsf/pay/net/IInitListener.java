/*
 * Receives the init outcome: a code, 0 for success, and two strings.
 */
package com.lenovo.lsf.pay.net;

public interface IInitListener {
    void onAfterInit(int code, String first, String second);
}
