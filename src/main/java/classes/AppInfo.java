/*
 * Holds one installed app's name, package, version, icon and lock switch state for the app list,
 * and prettyPrint logs these fields tab-separated.
 */
package classes;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppInfo {
 public    String appname = "";
 public boolean isLockActive=false;
    public String pname = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;

    public void prettyPrint() {
        Log.e("app "+appname,appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
    }
}
