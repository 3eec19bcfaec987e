package com.lenovo.lsf.pay.ui.widget.listener;

/**
 * Told when another amount was picked.
 */
public interface GridViewCallBackListener {
    void selectChanged();
}
