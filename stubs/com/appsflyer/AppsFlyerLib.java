// Stand-in for the attribution service's SDK (not rebuilt): tracking only logs.
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        // Only logs, where the real SDK starts reporting sessions.
        Log.i("AppsFlyerLib", "tracking not sent: no attribution service here");
    }
}
