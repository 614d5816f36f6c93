/*
 * Tracks one app seen by ServiceWatcher and its poll count since unlock; returnToBlock sets its
 * unlocked pref to 0.
 */
package classes;

import android.content.Context;
import android.util.Log;

public class myAppInfo {
    public String packageName ;
    public String appName = "";
    public long lasttime;
    public   int currentCheck=0;


    public void returnToBlock(Context ctx) {
prefloader.SavePref(this.packageName+"unlocked","0",ctx);
       Log.e("returned block",this.packageName);
    }
}
