/*
 * Keeps the single Bridge that the game hands in, in a static field that services read through
 * getBridge to send typed callbacks. It is null until setBridge runs, so the game must set it
 * first.
 */
package com.valrera.android.xsbusi;

/**
 * Holds the callback channel the game hands in.
 */
public class BridgeHelper {

    private static Bridge bridge;

    public static Bridge getBridge() {
        return bridge;
    }

    public static void setBridge(Bridge gameBridge) {
        bridge = gameBridge;
    }

    /**
     * Implemented by the game to receive the SDK's callbacks.
     */
    public interface Bridge {
        void XSSdkCallback(String type, String data);
    }
}
