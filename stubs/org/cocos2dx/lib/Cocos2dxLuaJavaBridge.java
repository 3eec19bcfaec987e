/*
 * Stand-in for the engine's Java-to-Lua bridge, which needs the native Lua engine. Each call
 * from Java to Lua is printed and kept, so that the console can show what Lua would receive.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    private static final List<String> CALLS = new ArrayList<String>();

    private static synchronized int record(String call) {
        System.out.println("[lua] " + call);
        CALLS.add(call);
        return 0;
    }

    /** Returns the calls made since the last time and forgets them. */
    public static synchronized List<String> takeCalls() {
        List<String> calls = new ArrayList<String>(CALLS);
        CALLS.clear();
        return calls;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("function#" + luaFunctionId + "(" + value + ")");
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(luaFunctionName + "(" + value + ")");
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release#" + luaFunctionId);
    }
}
