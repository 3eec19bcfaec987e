package com.lenovo.lsf.pay.userdata;

/**
 * The pay screens' current user: account name, st, balance in fen and the server's user id.
 */
public class UserInfoManager {
    private static UserInfoManager instance = new UserInfoManager();

    public String accountName;
    public String mSt;
    public int balance;
    private String userName;

    public static UserInfoManager getInstance() {
        return instance;
    }

    public void setSt(String st) {
        mSt = st;
    }

    public String getmSt() {
        return mSt;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
