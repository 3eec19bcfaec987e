/*
 * Stand-in for the cloud-play message SDK (com.cloudplay.messagesdk), which can't be had. A cloud
 * session is one named by the system property "cloudplay.session"; outside it isRunningCloud is
 * false. In a session each message sent to the cloud side is kept (and printed in debug mode),
 * and the callback gets the message back as delivered.
 */
package com.cloudplay.messagesdk;

import java.util.ArrayList;
import java.util.List;

public class MessageSDK {

    private static final List<String> SENT = new ArrayList<String>();

    private final String packageName;
    private MessageHandler handler;
    private boolean debug;

    private MessageSDK(String packageName) {
        this.packageName = packageName;
    }

    public static MessageSDK getInstance(String packageName, String accessKey) {
        return new MessageSDK(packageName);
    }

    /** Returns the messages sent since the last time and forgets them. */
    public static synchronized List<String> takeMessages() {
        List<String> sent = new ArrayList<String>(SENT);
        SENT.clear();
        return sent;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isRunningCloud() {
        String session = System.getProperty("cloudplay.session");
        return session != null && session.length() > 0;
    }

    public void sendMessage(String message, MessageCallback callback) {
        if (!isRunningCloud()) {
            callback.onFail(-1, "no cloud session");
            return;
        }
        synchronized (MessageSDK.class) {
            SENT.add(message);
        }
        if (debug) {
            System.out.println("[cloudplay " + System.getProperty("cloudplay.session") + "] " + packageName + " -> " + message);
        }
        callback.onSuccess(message);
    }
}
