// Stand-in for the ad network's SDK (not rebuilt): no network is reachable, so every load
// answers "no fill" and the ad has no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NoFillAd {

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    /**
     * Ignores the views, so no click is wired up.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Leaves the view unchanged, where the SDK loads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }
}
