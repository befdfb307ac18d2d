// Stand-in for the game engine's JsbBridge: delivers an event to the game script as a log line.
package com.cocos.lib;

import android.util.Log;

public final class JsbBridge {
    public static void dispatchEventToScript(String eventName, String payload) {
        Log.i("JsbBridge", eventName + " " + payload);
    }
}
