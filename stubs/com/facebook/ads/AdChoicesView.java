// Stand-in for the ad network's SDK (not rebuilt): the view that would show an ad's choices icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        // Ignores the ad and draws nothing.
        super(context);
    }
}
