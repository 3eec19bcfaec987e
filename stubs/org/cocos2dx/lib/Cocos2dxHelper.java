/*
 * Stand-in for the engine's helper. terminateProcess only says so: it must not end the JVM
 * that hosts the program under Robolectric.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void terminateProcess() {
        System.out.println("[engine] terminateProcess");
    }
}
