/* Stand-in for WeChat sign-in: the login completes at once and registers the user. */
package com.valrera.android.sdk.utils;

import android.util.Log;

public class WxHandler {
    private static final WxHandler INSTANCE = new WxHandler();

    public static WxHandler getInstance() {
        return INSTANCE;
    }

    public void wxLoginWithdraw() {
        UnityNative.registered = true;
        Log.i("WxHandler", "login done");
    }
}
