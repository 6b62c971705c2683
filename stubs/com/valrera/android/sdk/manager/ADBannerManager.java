/* Stand-in for the ad SDK's banner manager: a blue placeholder with the word "AD", no ad network. */
package com.valrera.android.sdk.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ADBannerManager {
    private static final ADBannerManager INSTANCE = new ADBannerManager();
    private View banner;

    public static ADBannerManager getInstance() {
        return INSTANCE;
    }

    /** Adds the banner at the bottom of the container. */
    public void showBanner(int type, Activity activity, RelativeLayout container) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(21, 101, 192));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(view, params);
        banner = view;
    }

    public void cleanBannerShow(ViewGroup container) {
        if (container != null) container.removeView(banner);
        banner = null;
    }
}
