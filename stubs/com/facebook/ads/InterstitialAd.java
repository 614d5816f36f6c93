// Stand-in for the ad network's SDK (not rebuilt): no network is reachable, so every load
// answers "no fill" and no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {

    /**
     * Ignores both arguments.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
