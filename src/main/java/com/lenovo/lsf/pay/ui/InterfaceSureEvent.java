package com.lenovo.lsf.pay.ui;

/**
 * A message dialog's OK, after the dialog closed.
 */
public interface InterfaceSureEvent {
    void doSure(MyMessageDialog dialog);
}
