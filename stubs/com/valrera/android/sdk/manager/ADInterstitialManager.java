/* Stand-in for the ad SDK's interstitial manager: shows at once, no ad network. */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADInterstitialManager {
    private static final ADInterstitialManager INSTANCE = new ADInterstitialManager();

    public static ADInterstitialManager getInstance() {
        return INSTANCE;
    }

    public void showInterstitial(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        adData.setAdSourceId("standin_interstitial");
        listener.adShow(adData);
    }
}
