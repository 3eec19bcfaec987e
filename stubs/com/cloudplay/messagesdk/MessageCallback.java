/*
 * Stand-in for the cloud-play message SDK's answer to a sent message.
 */
package com.cloudplay.messagesdk;

public interface MessageCallback {
    void onSuccess(String message);

    void onFail(int code, String message);
}
