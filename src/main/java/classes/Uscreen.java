/*
 * Copies the default display's pixel width and height into static fields, which any code can read
 * once Init has run with an activity.
 */
package classes;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read once an activity is at hand.
 */
public class Uscreen {
    /**
     * Both stay 0 until Init is called.
     */
    public static int width;
    public static int height;

    public static void Init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
