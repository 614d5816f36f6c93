/*
 * Launch activity of the app-lock flow. On create it requests an interstitial and a native ad,
 * then reads the saved PIN or pattern and opens Lockscreen in one of two modes: type 2 to unlock
 * this app, or type 1 to set a first password. onResume runs when that Lockscreen returns. A
 * resume counter times a one-off reveal animation, and on a first start onResume then asks for
 * usage-access and device-admin rights, or closes the activity if no password was set. The paused
 * flag ties the lifecycle to the interstitial callback, so the ad is shown only while the activity
 * is visible.
 */
package com.app.lockapp;

import android.animation.Animator;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.DemoDeviceAdmin;
import classes.ServiceWatcher;
import classes.Uscreen;
import classes.config;
import classes.myAppInfo;
import classes.prefloader;

import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class Main extends AppCompatActivity {
    ComponentName demoDeviceAdmin;
    DevicePolicyManager devicePolicyManager;

    private InterstitialAd interstitialAd;
    boolean showdInterOnce = false;


    NativeAd nativeAd;
    RelativeLayout topFrame;
    RelativeLayout bottomFrame;
    ImageView rot;
    /**
     * Set in onPause and cleared in onResume. The interstitial load callback checks it, so an ad
     * that finishes loading while the activity is in the background is not shown then; onResume
     * shows it instead.
     */
    boolean paused = false;
    /**
     * Counts onResume calls. It is 0 on the first resume, which follows onCreate while Lockscreen
     * is being opened, and 1 on the second, normally the return from Lockscreen.
     */
    int resume = 0;
    /**
     * True only when onCreate found no stored secret, so the permission prompts and the early
     * finish in onResume apply just to the first setup run.
     */
    boolean firstStart = false;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Builds and loads a fresh interstitial. It is shown as soon as it loads if the activity is in
     * the foreground; otherwise onResume shows it once isAdLoaded reports true.
     */
    void loadInter() {
        interstitialAd = new InterstitialAd(this, config.fbInter);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!paused) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }


    /**
     * Requests one native ad. When the ad arrives, inflates the ad layout into
     * native_ad_container, fills its text, icon and media, and adds the AdChoices view. The
     * loading panel is hidden whether the request fails or succeeds.
     */
    private void showNativeAd() {
        nativeAd = new NativeAd(this, config.fbNative);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                findViewById(R.id.nativeAdsLoadPanel).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                if (nativeAd != null) {
                    // Drops any earlier click registration before the views are bound again below.
                    nativeAd.unregisterView();
                }
                findViewById(R.id.nativeAdsLoadPanel).setVisibility(View.GONE);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(Main.this);
                // Add the ad view to your activity layout
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout2, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);
                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(Main.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Register the Title and CTA button to listen for clicks.

                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button are made clickable; the rest of the
                // container just displays the ad.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }


            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        // Request an ad
        nativeAd.loadAd();
    }


    void startAnimation() {
        rot = (ImageView) findViewById(R.id.spinner);
        topFrame = (RelativeLayout) findViewById(R.id.top_fram);
        bottomFrame = (RelativeLayout) findViewById(R.id.bottom_fram);
        // Each frame gets half of Uscreen.height, so 1920 gives 960 apiece and together they cover
        // the full height until they collapse.
        topFrame.getLayoutParams().height = Uscreen.height / 2;
        bottomFrame.getLayoutParams().height = Uscreen.height / 2;

        // Spins the spinner to 360 degrees over 1000 ms. Only when that ends do the frames
        // collapse and the spinner fade, so the steps run one after another.
        rot.animate().setDuration(1000).rotation(360).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scaling to zero height uncovers the content behind the frames without changing
                // their layout size.
                topFrame.animate().scaleY(0).start();
                bottomFrame.animate().scaleY(0).start();
                rot.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Switched to GONE after the fade so the invisible spinner no longer takes
                        // layout space.
                        rot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        Uscreen.Init(this);
        showNativeAd();
        loadInter();

        Log.e("starting main", "main is starting now");
        // The password type picks which key holds the secret: type 0 reads the pattern from
        // codepattern, and any other value keeps the PIN from codepin.
        int passwordtype = prefloader.LoadPref("passwordType", this);
        String pass = prefloader.LoadPrefString("codepin", this);

        if (passwordtype == 0) {

            pass = prefloader.LoadPrefString("codepattern", this);
        }

        // A non-empty secret means a password already exists. Lockscreen is opened in type 2 with
        // this app's own package as the locked app and that package saved under apptoLock, so the
        // user must unlock before using this screen.
        if (!pass.equals("")) {
            Log.e("pass", "is not empty");

            myAppInfo m = new myAppInfo();
            m.packageName = getPackageName();
            Lockscreen.lockedApp = m;
            prefloader.SavePrefString("apptoLock", m.packageName, this);
            Intent i = new Intent(this, Lockscreen.class);
            Lockscreen.type = 2;
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        else {

            Log.e("starting lock", "pass is empaty starting lock");
            // No secret yet. Lockscreen type 1 with firstPass set starts password setup, and
            // firstStart tells onResume to follow up with the permission prompts.
            firstStart = true;
            Lockscreen.type = 1;
            Lockscreen.firstPass = true;
            startActivity(new Intent(this, Lockscreen.class));
        }


        ImageView btnBlock = (ImageView) findViewById(R.id.imageView2);
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, MainActivity.class));
            }
        });
        ImageView btnSetting = (ImageView) findViewById(R.id.imageView4);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, setting.class));
            }
        });

        // Starts the screen-state service only if its static instance is unset.
        ServiceLive.StartServiceIfNull(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // Covers an interstitial that loaded while the activity was paused, when the load callback
        // skipped showing it.
        if (!showdInterOnce) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

        // Checked before the increment. The first resume goes from 0 to 1 and does nothing; the
        // second goes from 1 to 2 and posts the animation 500 ms later; later resumes never run it
        // again.
        if (resume == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            },500);
        }
        resume++;
        Log.e("resume", "resume");


        // The secret is read again here because Lockscreen may have just stored one during setup.
        int passwordtype = prefloader.LoadPref("passwordType", this);
        String pass = prefloader.LoadPrefString("codepin", this);

        if (passwordtype == 0) {

            pass = prefloader.LoadPrefString("codepattern", this);
        }


        // With a password set, the watcher service is started whenever its static instance is
        // unset.
        if (!pass.equals("") && ServiceWatcher.service == null) {
            startService(new Intent(this, ServiceWatcher.class));
        }

        // After first-time setup has produced a password, usage access is requested if the check
        // finds no recent stats, then the one-off device-admin prompt follows. Exceptions from
        // either step are ignored.
        if (firstStart && !pass.equals(""))
        {
            try {


                if (!checkUsageState()) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }

                initDeviceAdmin();
            }
            catch (Exception e){}
        }
        else{
            // First start that came back without a password. The counter has already been
            // incremented, so on the second resume it reads 2 and the activity closes instead of
            // staying on the main screen.
            if (firstStart && pass.equals("") && resume>=2)
            {
                Log.e("resume","finish");
                finish();
            }
        }
    }




    /**
     * Fills the policy manager and admin component fields that showAdminDialog reads, so this must
     * run before it.
     */
    void initDeviceAdmin() {
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        demoDeviceAdmin = new ComponentName(this, DemoDeviceAdmin.class);

        Log.e("DeviceAdminActive==", demoDeviceAdmin + "");
        showAdminPromp();
    }

    void showAdminPromp() {
        // adminloaded is saved before the dialog opens, so the admin request is offered at most
        // once across runs, whatever the user answers.
        if (prefloader.LoadPref("adminloaded", this) == 0) {
            prefloader.SavePref("adminloaded", "1", this);
            showAdminDialog();
        }
    }

    public void showAdminDialog() {
        // Skips the request when the admin component is already active; the result comes back with
        // request code 1.
        if (!devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "To Protect app from uninstal");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Treats a non-empty list of daily usage stats for the last 10 seconds (now minus 10,000 ms)
     * as proof of usage access; null or empty means no access. Below Lollipop the API does not
     * exist and the check passes.
     */
    boolean checkUsageState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,    time - 1000 * 10, time);
            if (stats == null || stats.isEmpty()) {
                return false;
            }
            return true;
        }
        return true;
    }
}
