package com.lenovo.lsf.pay.plugin.alipayquick;

import android.content.Intent;

/**
 * Told of the intent Alipay quick pay returns to the app with.
 */
public interface OnAlipayQuickCallBack {
    void onResult(Intent data);
}
