package com.lenovo.lsf.lenovoid.userauth.method;

/**
 * Payload of the one-key result message (what 2000).
 */
public class OneKeyResult {
    final OneKeyLoginManager owner;
    public String st;
    public String userName;

    OneKeyResult(OneKeyLoginManager owner) {
        this.owner = owner;
    }
}
