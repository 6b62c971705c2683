/* Stand-in for the ad SDK's video service interface. */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {
    String getVideoType();
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener);
}
