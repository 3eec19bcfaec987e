/*
 * A generic one-method callback that hands back a result of type T.
 */
package com.lenovo.pay.mobile.activity;

public interface ICallBack<T> {
    void onCallBack(T result);
}
