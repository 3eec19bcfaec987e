package com.lenovo.lsf.pay.userdata;

/**
 * Process-wide state of the charge screens: whether the cashier's data has been loaded.
 */
public class MyApplication {
    private static MyApplication instance = new MyApplication();
    private boolean getInitDataFinish;

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean isGetInifDataFinish() {
        return getInitDataFinish;
    }

    public void setGetInitDataFinish(boolean finish) {
        this.getInitDataFinish = finish;
    }
}
