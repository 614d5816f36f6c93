/*
 * Keeps two ad placement ID strings in public static fields.
 */
package classes;

public class config {

    public  static  String fbInter="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public  static  String fbNative="YOUR_FB_NATIVE_PLACEMENT_ID";

}
