/* Stand-in for the bridge to the game engine: logs events and keeps whether the user registered. */
package com.valrera.android.sdk.utils;

import android.util.Log;

public class UnityNative {
    static boolean registered;

    public static void OnEventString(String event, String json) {
        Log.i("UnityNative", event + " " + json);
    }

    public static boolean hasRegister() {
        return registered;
    }
}
