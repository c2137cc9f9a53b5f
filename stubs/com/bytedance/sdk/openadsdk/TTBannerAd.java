// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A loaded banner: a plain view that says it is an ad. */
public class TTBannerAd {
    private final TextView view;

    TTBannerAd(Context context) {
        view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 210, 80));
        view.setGravity(Gravity.CENTER);
    }

    public View getBannerView() {
        return view;
    }
}
