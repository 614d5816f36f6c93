/*
 * Shows a lock screen that either unlocks a blocked app or records a new unlock code, using a
 * pattern grid or a four-digit PIN pad chosen by a stored preference. Static fields set before
 * launch (type, lockedApp, firstPass) select the mode: type 1 asks for a new code twice and saves
 * it, while type 2 compares input with the stored code and marks lockedApp unlocked. Both input
 * paths end in NextStep: the pattern listener sends the drawn pattern as a string, and the PIN pad
 * gathers four digits through ButtonClicked and Verifypasscode. In unlock mode a native ad is also
 * requested and, once loaded, takes over the header area.
 */
package com.app.lockapp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.ServiceWatcher;
import classes.Uscreen;
import classes.config;
import classes.myAppInfo;
import classes.prefloader;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class Lockscreen extends AppCompatActivity {
    /**
     * Static so it can be set before the activity starts; 1 means choose and confirm a new code, 2
     * means check the code and unlock lockedApp, and any other value gets the plain prompts and no
     * result from NextStep.
     */
    public static int type=-1;
    /**
     * The app being unlocked in type 2; unlock() clears it after success, so the next launch needs
     * it set again.
     */
    public static myAppInfo lockedApp;
    /**
     * When true the step indicator image is shown and advanced through the confirm flow; onDestroy
     * sets it back to false, so it lasts for one showing only.
     */
    public static   boolean firstPass=false;
    ImageView b0,b1,b2,b3,b4,b5,b6,b7,b8,b9,p1,p2,p3,p4,pm;
    PatternLockView pattern_lock_view;
    ImageView steps;
    /**
     * Starts true and becomes false only when the stored password type selects the PIN layout.
     */
    boolean isPattern=true;
    /**
     * Replaced in onCreate by the stored code for the active input method, so this initial value
     * is only held until then.
     */
    public String  pass="0367";
    /**
     * Built at construction but only called after onCreate has assigned pattern_lock_view, which
     * the callbacks pass to PatternLockUtils.
     */
    private PatternLockViewListener  mPatternLockViewListener=new PatternLockViewListener() {
        @Override
        public void onStarted(){
            Log.d(getClass().getName(), "Pattern drawing started");
        }
        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(pattern_lock_view, progressPattern));
        }
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // The dots are turned into a string before the list is emptied, so NextStep gets the
            // same kind of value that was saved as codepattern.
            String code=PatternLockUtils.patternToString(pattern_lock_view, pattern);
            pattern.clear();
            NextStep(code);
        }
        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };
    View.OnClickListener btnEfft;
    View.OnTouchListener btnTouch;
    /**
     * First entry in type 1, held until the second entry is compared against it.
     */
    String entredCode;
    TextView msg;
    /**
     * False while waiting for the first entry of a new code and true while waiting for its
     * confirmation.
     */
    boolean firstEntred=false;
    /**
     * PIN slots filled left to right; -1 marks an empty slot and matches the pm key's value.
     */
    int v1=-1,v2=-1,v3=-1,v4=-1;
    String Passcode="1478";
    int wrongPassCount=0;
    NativeAd nativeAd;

    /**
     * Requests one native ad; the views are only filled in inside onAdLoaded, so the ad container
     * stays hidden until an ad arrives.
     */
    private void showNativeAd() {
        nativeAd = new NativeAd(this, config.fbNative);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("native laoded","false "+adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // Unregister last ad
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    // The container is kept hidden while the ad views are built and made visible
                    // only after the last step succeeds; if any step throws, the catch leaves it
                    // hidden.
                    findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                    Log.e("native laoded","tru");
                    LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(Lockscreen.this);
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);
                    ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView)adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button)adView.findViewById(R.id.native_ad_call_to_action);
                    // Setting the Text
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
                    AdChoicesView adChoicesView = new AdChoicesView(Lockscreen.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                    findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);

                    // Once an ad shows, the large app icon and the step image are hidden; in the
                    // PIN layout steps is null, so its icon holder and message text are hidden
                    // instead.
                    findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageView3).setVisibility(View.GONE);
                    if(steps!=null)
                        steps.setVisibility(View.GONE);
                    else
                    {
                        findViewById(R.id.icon_holder).setVisibility(View.GONE);
                        findViewById(R.id.textView9).setVisibility(View.GONE);
                    }
                }catch (Exception e)
                {
                    Log.e("Exception", "lockscreen native loaded"+e.getMessage());
                }
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        Uscreen.Init(this);
        // A stored passwordType of 1 picks the PIN pad; any other value, including an unset
        // preference, gives the pattern grid.
        if(prefloader.LoadPref("passwordType",this)==1)
        {
            setContentView(R.layout.passcode_view);
            isPattern=false;
            InitPassCode();
        }
        else {
            setContentView(R.layout.lockscreen_layout);
            steps=(ImageView)findViewById(R.id.imageView5);
            // Keeps the step image's space in the layout but hides it unless this showing is a
            // first setup.
            if(!firstPass)
                steps.setVisibility(View.INVISIBLE);

            pattern_lock_view = (PatternLockView) findViewById(R.id.pattern_lock_view);
            pattern_lock_view.setAspectRatioEnabled(true);
            pattern_lock_view.addPatternLockListener(mPatternLockViewListener);
            // Stealth mode stops the drawn path from being shown while the pattern is entered.
            if (prefloader.LoadPref("hidepatternline", this) == 1)
                pattern_lock_view.setInStealthMode(true);
        }

        // Both layouts have these views; they start hidden and only onAdLoaded shows them.
        findViewById(R.id.native_ad_container).setVisibility(View.GONE);
        findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
        if(type==2)
            showNativeAd();

        if (type == 2) {
            // Any failure here, such as getApplicationIcon throwing for a package that is not
            // installed, is swallowed so the lock screen still opens with its default header.
            try {
                if (lockedApp == null)
                    finish();
                Drawable icon =  getPackageManager().getApplicationIcon(lockedApp.packageName);
                ((ImageView) findViewById(R.id.imageView3)).setImageDrawable(icon);
                ((ImageView) findViewById(R.id.imageView6)).setImageDrawable(icon);
                ((TextView) findViewById(R.id.textView4)).setText("Applock");

                PackageManager pckManager = getApplicationContext().getPackageManager();
                ApplicationInfo applicationInformation = pckManager.getApplicationInfo(lockedApp.packageName, PackageManager.GET_META_DATA);
                String appName = (String) pckManager.getApplicationLabel(applicationInformation);
                // An empty stored name is filled from the system label and written back to the
                // shared lockedApp object, so later uses see it.
                if (lockedApp.appName.equals("")) {
                    lockedApp.appName = appName;
                }
                ((TextView) findViewById(R.id.textView4)).setText(lockedApp.appName);
            } catch (Exception e) {
            }
        }

        (findViewById(R.id.imageView3)).getLayoutParams().height =
                (Uscreen.width /6);
        (findViewById(R.id.imageView3)).getLayoutParams().width =  (Uscreen.width /6);
        (findViewById(R.id.imageView6)).getLayoutParams().height =
                (Uscreen.width /11);
        (findViewById(R.id.imageView6)).getLayoutParams().width =  (Uscreen.width /11);
        // Only one stored code is used: the PIN, or the pattern when in pattern mode; saving in
        // NextStep blanks the other key.
        pass=prefloader.LoadPrefString("codepin",this);
        if(isPattern)
            pass=prefloader.LoadPrefString("codepattern",this);

        msg=(TextView)findViewById(R.id.textView9);
        if(type==1)
        {
            if(isPattern)
                msg.setText("Draw New Pattern");
            else
                msg.setText("Enter New Passcode");
        }
        else {
            if(isPattern)
                msg.setText("Draw Pattern");
            else
                msg.setText("Enter Passcode");
        }

    }
    /**
     * Single entry point for a finished input from either the pattern view or the PIN pad. In type
     * 1 the first input is kept and the second must match it; for example, 1-4-7-8 then 1-4-7-8
     * saves "1478", while 1-4-7-8 then 1-4-7-9 starts over and shows a toast. In type 2 a match
     * unlocks after a short delay, and a mismatch changes nothing here.
     */
    void NextStep(String cd)
    {
        if(type==1)
        {
            if(!firstEntred)
            {
                entredCode=cd;
                firstEntred=true;
                if(isPattern)
                {
                    msg.setText("Confirm Pattern");
                    if(firstPass)
                        steps.setImageResource(R.drawable.pass_step2);
                }
                else
                {
                    msg.setText("Confirm Passcode");
                }

            }
            else if(cd.equals(entredCode))
            {
                if(isPattern)
                {
                    if(firstPass)
                    {
                        steps.setImageResource(R.drawable.pass_step3);
                    }
                    // Saving one kind of code clears the other, so onCreate never finds both a PIN
                    // and a pattern stored.
                    prefloader.SavePrefString("codepattern",cd,this);
                    prefloader.SavePrefString("codepin","",this);
                }
                else
                {
                    prefloader.SavePrefString("codepattern","",this);
                    prefloader.SavePrefString("codepin",cd,this);
                }
                // Finishing 300 ms later leaves the final step image and dots on screen briefly
                // before the activity closes.
                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        finish();
                        }
                }, 300);
            }
            else
            {
                if(isPattern)
                {
                    if(firstPass)
                        steps.setImageResource(R.drawable.pass_step2);
                    msg.setText("Draw New Pattern");
                }
                else
                    msg.setText("Enter New Passcode");
                firstEntred=false;
                Toast.makeText(this,"Password confirmation wrong ! try again",Toast.LENGTH_LONG).show();

            }
        }
        else if(type==2)
        {
            // Compared with the stored code loaded in onCreate for the current input method.
            if(cd.equals(pass))
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlock();
                    }
                }, 300);
            }
        }
    }
    void unlock()
    {
        try {
            // Stores "1" under the package name plus "unlocked", for example key
            // "com.example.mailunlocked", and adds the app to ServiceWatcher's shared list once,
            // relying on myAppInfo's equals for the indexOf check.
            prefloader.SavePref(lockedApp.packageName+"unlocked","1",this);
            if (ServiceWatcher.curentUnblockedApps.indexOf(lockedApp) == -1)
                ServiceWatcher.curentUnblockedApps.add(lockedApp);
            // Resets the app's check counter before the activity closes and the static reference
            // is dropped.
            lockedApp.currentCheck=0;
            finish();
            lockedApp = null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Outside setup mode, backing out also launches the home screen instead of returning to
        // the screen underneath; FLAG_ACTIVITY_NEW_TASK is set on this home intent.
        if(type!=1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    void InitPassCode() {
        // The click listener does nothing, and the touch listener below returns true for every
        // event, so all key input is handled in onTouch.
        btnEfft=new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {}
        };
        btnTouch=new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // The pressed image is shown on ACTION_DOWN and the digit is taken only on
                    // ACTION_UP; ACTION_CANCEL restores the image without entering anything.
                    case MotionEvent.ACTION_DOWN: {
                        ((ImageView) v).setImageResource(R.drawable.button_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).setImageResource(R.drawable.button);
                            // nbr starts at 0 and b0 is never matched below, so b0 produces 0; pm
                            // produces -1, which ButtonClicked treats as delete.
                            int nbr = 0;
                            if (v.equals(b1))
                                nbr = 1;
                            else if (v.equals(b2))
                                nbr = 2;
                            else if (v.equals(b3))
                                nbr = 3;
                            else if (v.equals(b4))
                                nbr = 4;
                            else if (v.equals(b5))
                                nbr = 5;
                            else if (v.equals(b6))
                                nbr = 6;
                            else if (v.equals(b7))
                                nbr = 7;
                            else if (v.equals(b8))
                                nbr = 8;
                            else if (v.equals(b9))
                                nbr = 9;
                            else if (v.equals(pm))
                                nbr=-1;
                            ButtonClicked((ImageView) v,nbr);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.button);
                        break;
                }
                return true;

            }

        };
       b1 = (ImageView) findViewById(R.id.b1);
        b2 = (ImageView) findViewById(R.id.b2);
        b3 = (ImageView) findViewById(R.id.b3);
        b4 = (ImageView) findViewById(R.id.b4);
        b5 = (ImageView) findViewById(R.id.b5);
        b6 = (ImageView) findViewById(R.id.b6);
        b7 = (ImageView) findViewById(R.id.b7);
        b8 = (ImageView) findViewById(R.id.b8);
        b9 = (ImageView) findViewById(R.id.b9);
        b0 = (ImageView) findViewById(R.id.b0);
        p1 = (ImageView) findViewById(R.id.p1);
        p2 = (ImageView) findViewById(R.id.p2);
        p3 = (ImageView) findViewById(R.id.p3);
        p4 = (ImageView) findViewById(R.id.p4);
        pm = (ImageView) findViewById(R.id.ImageView12);
        b1.setOnClickListener(btnEfft);
        b1.setOnClickListener(btnEfft);
        b2.setOnClickListener(btnEfft);
        b3.setOnClickListener(btnEfft);
        b4.setOnClickListener(btnEfft);
        b5.setOnClickListener(btnEfft);
        b6.setOnClickListener(btnEfft);
        b7.setOnClickListener(btnEfft);
        b8.setOnClickListener(btnEfft);
        b9.setOnClickListener(btnEfft);
        b0.setOnClickListener(btnEfft);
        pm.setOnClickListener(btnEfft);
        b1.setOnTouchListener(btnTouch);
        b2.setOnTouchListener(btnTouch);
        b3.setOnTouchListener(btnTouch);
        b4.setOnTouchListener(btnTouch);
        b5.setOnTouchListener(btnTouch);
        b6.setOnTouchListener(btnTouch);
        b7.setOnTouchListener(btnTouch);
        b8.setOnTouchListener(btnTouch);
        b9.setOnTouchListener(btnTouch);
        b0.setOnTouchListener(btnTouch);
        pm.setOnTouchListener(btnTouch);
    }

    @Override
    protected void onDestroy() {
        firstPass=false;
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Fills the first empty slot with a digit and its dot, and the fourth digit triggers
     * Verifypasscode. A value of -1 clears the last filled slot instead: with v1=1, v2=4 and v3
     * empty, the v3 branch sets v2 back to -1 and empties p2; with no digits entered it leaves v1
     * at -1. v4 is never cleared here because filling it resets all slots straight away.
     */
    void ButtonClicked(ImageView btn,int i)
    {
        if(i==-1)
        {
            if (v1 == -1)
            {
                v1 = i;
                p1.setImageResource(R.drawable.pin_empty);
            }
            else if (v2 == -1)
            {
                v1=i;
                p1.setImageResource(R.drawable.pin_empty);

            }
            else if (v3 == -1)
            {
                v2=i;
                p2.setImageResource(R.drawable.pin_empty);
            }
            else if (v4 == -1)
            {
                v3 = i;
                p3.setImageResource(R.drawable.pin_empty);
            }
        }
        else {
            if (v1 == -1)
            {
                v1 = i;
                p1.setImageResource(R.drawable.pin_full);
            }
            else if (v2 == -1)
            {
                v2 = i;
                p2.setImageResource(R.drawable.pin_full);
            }
            else if (v3 == -1)
            {
                v3 = i;
                p3.setImageResource(R.drawable.pin_full);
            }
            else if (v4 == -1)
            {
                v4 = i;
                p4.setImageResource(R.drawable.pin_full);
                Verifypasscode();
            }
        }
    }

    /**
     * Joins the four slots into one string; digits 1, 4, 7 and 8 give "1478", and a -1 in a slot
     * would add its minus sign and lengthen the string.
     */
    void Verifypasscode()
    {
        // This local pass hides the field of the same name, so the stored code is not touched
        // here.
        String pass="" + v1 + v2 + v3 + v4 ;
        if( pass.length() == 4) {
            NextStep(pass);
        }
        else
        {
            wrongPassCount++;
            // The count wraps back to 0 on reaching 3.
            if(wrongPassCount>=3)
            {
                wrongPassCount =0;
            }
        }
        // All slots and dots are cleared after every check, right or wrong, so the next entry
        // starts from the first slot.
        v1=v2=v3=v4=-1;
        p1.setImageResource(R.drawable.pin_empty);

        p2.setImageResource(R.drawable.pin_empty);

        p3.setImageResource(R.drawable.pin_empty);

        p4.setImageResource(R.drawable.pin_empty);
    }
}
