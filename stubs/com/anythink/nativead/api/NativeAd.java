/* Stand-in for the ad network's native ad: shows its renderer's view, no ad network. */
package com.anythink.nativead.api;

import android.util.Log;
import android.view.View;

public class NativeAd {

    /** Builds the ad's view. */
    public interface Renderer {
        View createView();
    }

    public void renderAdView(ATNativeAdView view, Renderer renderer) {
        view.addView(renderer.createView());
    }

    public void prepare(ATNativeAdView view) {
        Log.i("NativeAd", "prepare");
    }

    public void destory() {
        Log.i("NativeAd", "destroy");
    }
}
