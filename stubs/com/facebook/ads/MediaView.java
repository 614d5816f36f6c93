// Stand-in for the ad network's SDK (not rebuilt): the view that would show an ad's media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad, showing no media.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
