/*
 * Keeps the signed-in user's id, name and st value in one lazily created, process-wide instance.
 * Each field stays null until its setter is called.
 */
package com.lenovo.pop.user;

/**
 * The signed-in user as the pop-up module knows it.
 */
public class UserInfoManager {
    private static UserInfoManager instance;

    private String userID;
    private String userName;
    private String st;

    private UserInfoManager() {
    }

    /**
     * Synchronized, so two threads calling first at the same moment still share one instance. The
     * getters and setters are not synchronized.
     */
    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
