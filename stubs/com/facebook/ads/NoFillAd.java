// Stand-in for the ad network's SDK (not rebuilt): what its ads share. No network is reachable,
// so every load answers "no fill".
package com.facebook.ads;

abstract class NoFillAd implements Ad {
    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Answers inside the call, where the SDK answers later.
        listener.onError(this, new AdError("No fill"));
    }
}
