package com.lenovo.lsf.pay;

/**
 * The caller's payment result: success, a code (0 success, 1 failed, 2 cancelled) and a text.
 */
public interface OnPayCallback {
    void onFinished(boolean success, int code, String result);
}
