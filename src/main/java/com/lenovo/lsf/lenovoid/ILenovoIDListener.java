/*
 * Callback that receives results as an Android Message; LenovoIDApi.init passes it a blank one
 * when initialization finishes.
 */
package com.lenovo.lsf.lenovoid;

import android.os.Message;

public interface ILenovoIDListener {
    void onResponse(Message message);
}
