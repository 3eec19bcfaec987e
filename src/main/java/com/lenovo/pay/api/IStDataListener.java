/*
 * One method hands the app a result code, a user name and a user id.
 */
package com.lenovo.pay.api;

public interface IStDataListener {
    void onGetStDataCompletedForApp(int code, String userName, String userid);
}
