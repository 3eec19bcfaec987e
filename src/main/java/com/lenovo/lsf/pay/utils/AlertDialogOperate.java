package com.lenovo.lsf.pay.utils;

/**
 * The buttons of a DialogUtil dialog: OK, cancel, and closing it by the back key.
 */
public interface AlertDialogOperate {
    void operate();

    void cancel();

    void physicalclose();
}
