/*
 * Turns a package-added broadcast into a new-task start of newInstalledAppActivity, passing the
 * added package's name as the "packagename" extra.
 */
package com.app.lockapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ServiceLive for package-added broadcasts: offers to lock the new app.
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's data is "package:<name>".
        Intent i = new Intent(context, newInstalledAppActivity.class);
        i.putExtra("packagename", intent.getData().getSchemeSpecificPart());
        // Needed because the start comes from a receiver's context, not from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
