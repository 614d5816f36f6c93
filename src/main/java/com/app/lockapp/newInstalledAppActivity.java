/*
 * Dialog-style activity that asks whether a newly installed app should be blocked. It takes the
 * package name from the launching intent and shows the app's label. OK stores a flag under that
 * package name before closing; Cancel just closes.
 */
package com.app.lockapp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import classes.prefloader;

public class newInstalledAppActivity extends AppCompatActivity {

    /**
     * Read from the launching intent's "packagename" extra, which outlives the process.
     */
    public static String packagename;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packagename = getIntent().getStringExtra("packagename");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_installed_app_layout);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockApp();
                finish();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // If the extra is missing or the package is not found, the exception is caught and the
            // name fields keep their layout text.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            ((TextView)findViewById(R.id.app_name)).setText(applicationName);
            ((TextView)findViewById(R.id.app_msg)).setText("Do you want to block it ? "+applicationName);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    void blockApp(){
        // The package name itself is the preference key, and the value 1 marks that app for
        // blocking.
        prefloader.SavePref(packagename,"1",this);
    }
}
