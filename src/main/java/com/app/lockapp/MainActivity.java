/*
 * Lists every installed app that has a launch intent, and reads each row's lock state from
 * preferences keyed by package name. onCreate publishes the activity in the static main field,
 * measures the screen and then builds the whole list on the main thread before handing it to the
 * adapter. showRating is a one-time prompt that opens the store page for this package.
 */
package com.app.lockapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import classes.AppInfo;
import classes.Uscreen;
import classes.appsRecyclerAdapter;
import classes.prefloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps, each with a switch that locks it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate, so other code can reach the list screen through it.
     */
    public static MainActivity main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        setContentView(R.layout.activity_main);
        // Must run before the adapter sizes its icons from Uscreen.width.
        Uscreen.Init(this);
        RecyclerView apps = (RecyclerView) findViewById(R.id.apps);
        apps.setLayoutManager(new LinearLayoutManager(this));
        apps.setAdapter(new appsRecyclerAdapter(loadApps()));
    }

    /**
     * The installed apps that can be launched; each is locked when "1" is saved under its package
     * name.
     */
    List<AppInfo> loadApps() {
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            // Skips packages that have no launcher activity, so only apps that can be opened get a
            // row.
            if (pm.getLaunchIntentForPackage(p.packageName) == null)
                continue;
            AppInfo app = new AppInfo();
            app.appname = p.applicationInfo.loadLabel(pm).toString();
            app.pname = p.packageName;
            app.versionName = p.versionName;
            app.versionCode = p.versionCode;
            app.icon = p.applicationInfo.loadIcon(pm);
            // Any stored value other than 1, including the default 0, leaves the switch off.
            app.isLockActive = prefloader.LoadPref(p.packageName, this) == 1;
            apps.add(app);
        }
        return apps;
    }

    /**
     * Asks once to rate the app; "ratingshown" remembers that it was asked.
     */
    public void showRating() {
        if (prefloader.LoadPref("ratingshown", this) == 1)
            return;
        // Saved before the dialog is shown, so the prompt never comes back, even after "Later".
        prefloader.SavePref("ratingshown", "1", this);
        new AlertDialog.Builder(this)
                .setMessage("Do you like the app ? Please rate it")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the market: link built from this app's own package name.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
