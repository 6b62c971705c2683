/* Stand-in for the ad SDK's native ad renderer: a green placeholder with the word "AD". */
package com.valrera.android.sdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.NativeAd;

public class NativeRender implements NativeAd.Renderer {
    private final Context context;

    public NativeRender(Context context) {
        this.context = context;
    }

    @Override
    public View createView() {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(46, 125, 50));
        return view;
    }
}
