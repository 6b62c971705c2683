/* Stand-in for the ad SDK's native ad manager: every request gets a placeholder ad. */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.nativead.api.NativeAd;

public class ADNativeManager {
    /** Height of the native ad view in pixels. */
    public static final int NATIVE_AD_HEIGHT = 300;
    private static final ADNativeManager INSTANCE = new ADNativeManager();

    public static ADNativeManager getInstance() {
        return INSTANCE;
    }

    public NativeAd getNativeAd(Activity activity, int source) {
        return new NativeAd();
    }
}
