/*
 * Receiver that starts the live service if its instance is unset, and always starts the watcher
 * service, on each broadcast it gets.
 */
package com.app.lockapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import classes.ServiceWatcher;

public class autostart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceLive.StartServiceIfNull(context);
        context.startService(new Intent(context, ServiceWatcher.class));
    }
}
