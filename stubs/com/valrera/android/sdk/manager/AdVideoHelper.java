/* Stand-in for the ad SDK's video helper: its video plays and rewards at once, no ad network. */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

public class AdVideoHelper {

    /** The game's activity, set by the game at start. */
    public static WeakReference<Activity> mainActivity;
    private static final AdVideoHelper INSTANCE = new AdVideoHelper();

    public static AdVideoHelper getInstance() {
        return INSTANCE;
    }

    /** A video service for "reward_video" and "full_video", null for any other type. */
    public IAdVideoService getAdVideoService(AdData adData) {
        final String type = adData.getType();
        if (!"reward_video".equals(type) && !"full_video".equals(type)) return null;
        return new IAdVideoService() {
            @Override
            public String getVideoType() {
                return type;
            }

            @Override
            public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listener) {
                data.setAdSourceId("standin_" + type);
                listener.startPlay(data);
                listener.reward(true, data);
            }
        };
    }
}
