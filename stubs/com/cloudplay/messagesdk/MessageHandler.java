/*
 * Stand-in for the cloud-play message SDK's handler of messages from the cloud side.
 */
package com.cloudplay.messagesdk;

public interface MessageHandler {
    void onMessage(String message);
}
