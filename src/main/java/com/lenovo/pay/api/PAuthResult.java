package com.lenovo.pay.api;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

/**
 * Real-name result callback of the pay SDK: onFinished(boolean result, String str).
 */
public interface PAuthResult extends OnAuthenListener {
}
