package com.lenovo.lsf.lenovoid.api;

/**
 * Result of a password login: on success the user id and the account name the server knows the
 * user by; on failure the "USS-..." error code as result data.
 */
public class LoginResult {
    public boolean hasError;
    private String resultData;
    private String userName;

    public LoginResult(boolean hasError, String resultData, String userName) {
        this.hasError = hasError;
        this.resultData = resultData;
        this.userName = userName;
    }

    public String getResultData() {
        return resultData;
    }

    public String getUserName() {
        return userName;
    }
}
