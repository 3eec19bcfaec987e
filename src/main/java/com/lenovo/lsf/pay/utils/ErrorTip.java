package com.lenovo.lsf.pay.utils;

public class ErrorTip {
    /** A screen that shows local and network errors. */
    public interface IError {
        void ErrorLocal(String msg);

        void ErrorNet(String msg);
    }
}
