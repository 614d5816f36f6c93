/*
 * Receives device admin callbacks, logging each one, and keeps a static flag of whether admin is
 * currently enabled.
 */
package classes;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DemoDeviceAdmin extends DeviceAdminReceiver {

    static final String TAG = "DemoDeviceAdmin";

    /**
     * Only onEnabled and onDisabled change this flag, and nothing here persists it, so it starts
     * false in each process and reflects only callbacks seen since.
     */
    public static boolean isDeviceAdmin=false;

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Log.d(TAG, "onEnabled");

        isDeviceAdmin=true;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Log.d(TAG, "onDisabled");
        isDeviceAdmin=false;
    }

    /**
     * The password callbacks only log after calling the superclass and change no state.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        Log.d(TAG, "onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        Log.d(TAG, "onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        Log.d(TAG, "onPasswordSucceeded");
    }
}
