/*
 * Background service that, while running, listens for screen on/off broadcasts and package-added
 * broadcasts. A static field holds the running instance: onStartCommand and onBind set it,
 * onDestroy and StopService clear it, and StartServiceIfNull reads it to decide whether to start
 * the service. On screen off, the screen receiver calls screenLocked(false) on the ServiceWatcher
 * instance if one exists.
 */
package com.app.lockapp;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import classes.ServiceWatcher;

public class ServiceLive extends Service {
    /**
     * Null means not running as far as the static helpers can tell; they do not query the system.
     */
    public static ServiceLive service;
    public static String dbj = "";
    public static String dit = "";

    InstallReceiver installReceiver=new InstallReceiver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
    // Binding also records the instance, so StartServiceIfNull treats a bound service as
    // running.
    service=this;

        Log.e("Service started","live service started");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ServiceLive", "ServiceLive on startCommand");
        service = this;
        // Runs on every start command; any exception from registering is caught inside
        // RegiserScreenLock.
        RegiserScreenLock();



        // Package broadcasts carry a package: URI, so the filter needs the package data scheme to
        // match them.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.PACKAGE_ADDED");
        mFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        mFilter.addDataScheme("package");
        registerReceiver(installReceiver, mFilter);



        return super.onStartCommand(intent, flags, startId);
    }
    public void UnRegiserScreenLock() {
        unregisterReceiver(mybroadcast);

        Log.e("receiver unregistred","lcokscreen receiver unregistred");

    }
    public void RegiserScreenLock() {
        Log.e("ServiceLive", "RegiserScreenLock");
        try
        {

        // One receiver is registered for both SCREEN_ON and SCREEN_OFF, but onReceive acts only on
        // SCREEN_OFF.
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(mybroadcast, filter);

        IntentFilter filter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(mybroadcast, filter2);

            Log.e("broadcast receiver","Screen receiver registred successfuly");

        } catch (Exception e) {
            Log.e("broadcast receiver","Screen receiver is already registred");
        }
    }

    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("[BroadcastReceiver]", "MyReceiver");
            String strAction = intent.getAction();

            if (strAction.equals("android.intent.action.SCREEN_OFF")) {
                if (ServiceWatcher.service!=null) {

                    ServiceWatcher.service.screenLocked(false);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.e("Service stops","live service stops");

        try {
            unregisterReceiver(mybroadcast);
            unregisterReceiver(installReceiver);

        }catch (Exception e){

        }
        service = null;

        super.onDestroy();
    }
    /**
     * Returns false only on Android 6.0 and later when overlay permission is missing; earlier
     * versions and any exception count as granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionOverlay() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(this)) {


                    return false;
                }
            }
        }catch (Exception e){

        }

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


   public static void StartServiceIfNull(Context ctx) {
       if (service == null) {
           Log.e("Service starts","live service cause null");
           ctx.startService(new Intent(ctx, ServiceLive.class));
       } else {
           Log.e("Service not starts","live service not start cause its not null");
       }
    }

    /**
     * Stops the service both through the instance and through the context, swallowing exceptions
     * from each, so either path can end it.
     */
    public static void StopService(Context ctx) {
        try {
            if (service != null) {
                service.stopSelf();
            }

        }catch (Exception e){

        }
        try {
            ctx.stopService(new Intent(ctx, ServiceLive.class));
        }catch (Exception e){

        }
        // Cleared even if stopping failed, so the next StartServiceIfNull starts it again.
        service = null;
        Log.e("Service stop","stopsservice called");
    }
}
