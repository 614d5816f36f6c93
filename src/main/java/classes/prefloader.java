/*
 * Wraps one private SharedPreferences file named "lockapp" in which every value is stored as a
 * string; ints are parsed back when loaded.
 */
package classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and codes, all kept as strings in one preferences file.
 */
public class prefloader {

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("lockapp", Context.MODE_PRIVATE);
    }

    public static void SavePref(String key, String value, Context ctx) {
        // commit() writes before it returns, so the next load sees the new value at once.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static void SavePrefString(String key, String value, Context ctx) {
        SavePref(key, value, ctx);
    }

    /**
     * The stored value as an int, 0 when nothing is stored.
     */
    public static int LoadPref(String key, Context ctx) {
        // A stored value that is not a whole number, including one saved as "", makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(prefs(ctx).getString(key, "0"));
    }

    /**
     * The stored string, "" when nothing is stored.
     */
    public static String LoadPrefString(String key, Context ctx) {
        return prefs(ctx).getString(key, "");
    }
}
