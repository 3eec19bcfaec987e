/*
 * A single-method callback told once initialization has finished.
 */
package com.lenovo.lsf.pay;

public interface OnInitCallback {
    void onInitFinishCallback();
}
