/*
 * Stand-in for the ad SDK's banner view (the ad service is not available here). It is an empty
 * view that takes its place in the layout; it loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
