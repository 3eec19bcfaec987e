/*
 * Callback that receives an event id and a message text.
 */
package com.obravan;

public interface ISimpleEventListener {
    void onEvent(int eventId, String message);
}
