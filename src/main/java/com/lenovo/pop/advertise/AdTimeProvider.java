package com.lenovo.pop.advertise;

/**
 * The clock that ad validity windows are checked against.
 */
public class AdTimeProvider {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
