/*
 * Settings screen for the lock app. onCreate restores its controls from prefloader preferences,
 * then attaches listeners that write each new choice back and show an interstitial ad when one has
 * loaded. The relock radios store "relock" as 0, 1 or 2, and a dialog stores the relock delay in
 * seconds under "delay". The pin and pattern radios store "passwordType" as 1 or 0 and launch
 * Lockscreen, and a switch turns device-admin activation on or off. onResume re-syncs the admin
 * switch with the system and falls back to the other password type when no code is stored for the
 * selected one.
 */
package com.app.lockapp;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import classes.DemoDeviceAdmin;
import classes.ServiceWatcher;
import classes.config;
import classes.prefloader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class setting extends AppCompatActivity {

	RadioButton relock_quit,relock_screen_off,relock_delay,pin,pattern;
	Switch protect,hidePatternLine;
	ComponentName demoDeviceAdmin;
	DevicePolicyManager devicePolicyManager;
	/**
	 * Replaced by a new instance on every loadInter call; showInter only shows it once the current
	 * instance reports loaded.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Builds a fresh ad and starts loading it. The listener reloads after a dismissal or a click,
	 * so a loaded ad is ready for the next showInter call. A load error is only logged, and
	 * showInter then does nothing until a later load succeeds.
	 */
	void loadInter() {
		interstitialAd = new InterstitialAd(this,
				config.fbInter);
		interstitialAd
				.setAdListener(new InterstitialAdListener() {

					@Override
					public void onInterstitialDisplayed(
							Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(
							Ad ad) {
						loadInter();
					}

					@Override
					public void onError(Ad ad,
							AdError adError) {
						Log.e("inter","not loaded settings"+adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						Log.e("inter","loaded settings");
					}

					@Override
					public void onAdClicked(Ad ad) {
						loadInter();
					}

					@Override
					public void onLoggingImpression(
							Ad ad) {
					}

				});
		interstitialAd.loadAd();
	}

	void showInter() {
		// An ad that is still loading, or that failed to load, is skipped silently.
		if (interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated, so home is the only id that onOptionsItemSelected handles itself.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean supRetVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:

			// The up target is Main, the declared parent. When the task is rebuilt, the back stack
			// is Main alone.
			Intent upIntent = new Intent(this, Main.class);
			// When this is true, a fresh task is built and this activity finished; otherwise
			// navigateUpTo returns to Main within the current task.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this)
						.addNextIntent(upIntent).startActivities();
				finish();
			} else {

				NavUtils.navigateUpTo(this, upIntent);
			}

			break;
		default:
			supRetVal = super.onOptionsItemSelected(item);
		}
		return supRetVal;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_setting_layout);
		// Loading starts at creation so an ad may be ready by the first setting change.
		loadInter();
		getSupportActionBar();


		relock_quit=(RadioButton)findViewById(R.id.relock_quit);
		relock_screen_off=(RadioButton)findViewById(R.id.relock_screenoff);
		relock_delay=(RadioButton)findViewById(R.id.relock_delay);
		pin=(RadioButton)findViewById(R.id.pin);
		pattern=(RadioButton)findViewById(R.id.pattern);
		protect=(Switch)findViewById(R.id.protect_from_uninstall);
		hidePatternLine=(Switch)findViewById(R.id.hide_pattern_draw_path);
		// Restored before the listener below is attached, so this initial setChecked neither
		// rewrites the preference nor shows an ad.
		hidePatternLine.setChecked(prefloader.LoadPref("hidepatternline", this) == 1);
		hidePatternLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefloader.SavePref("hidepatternline", "1", setting.this);
				} else {
					prefloader.SavePref("hidepatternline", "0", setting.this);
				}
				showInter();
			}
		});
		// relock mode: 0 = on quit, 1 = on screen off, 2 = after a delay
		int relock=prefloader.LoadPref("relock", setting.this);
		// A stored value outside 0 to 2 leaves all three relock radios unchecked.
		if(relock==0){
			relock_quit.setChecked(true);
		}else if(relock==1){
			relock_screen_off.setChecked(true);
		}else if(relock==2){
			relock_delay.setChecked(true);
		}

		int passwordtype=prefloader.LoadPref("passwordType", this);
		// Any value other than 1, including 0, selects pattern here; onResume then applies the
		// stored-code fallback.
		if(passwordtype==1){
			pin.setChecked(true);
			TextView p=(TextView)findViewById(R.id.password_entry);
			p.setText("Pin Passcode");
		}else{
			pattern.setChecked(true);
			TextView p=(TextView)findViewById(R.id.password_entry);
			p.setText("Pattern Passcode");
		}

		LinearLayout changepass=(LinearLayout)findViewById(R.id.changepass);

		changepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Static field on Lockscreen, set before the start so the launched activity can
				// read it; the same assignment precedes every Lockscreen launch in this class.
				Lockscreen.type=1;
				startActivity(new Intent(setting.this, Lockscreen.class));
				showInter();
			}
		});

		TextView password_entry=(TextView)findViewById(R.id.password_entry);
		password_entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Lockscreen.type=1;
				startActivity(new Intent(setting.this, Lockscreen.class));
				showInter();
			}
		});

		// Only toggles the radios and notifies the service; the preference write and Lockscreen
		// launch live in the click listener, so checks made by onResume do not reopen Lockscreen.
		pin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean pinchecked) 
			{
				if(pinchecked){
					pattern.setChecked(false);
					showInter();
					// The call is skipped while ServiceWatcher.service is null, and any exception
					// from it is swallowed, so the setting change still completes.
					if(ServiceWatcher.service!=null){
						try {
							ServiceWatcher.service.screenLocked(true);
						}catch (Exception e){}
					}

				}
			}	
		});
		// A click fires the checked listener above first, then this one. This one runs even when
		// pin was already checked, so clicking it again re-saves type 1 and reopens Lockscreen.
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				prefloader.SavePref("passwordType", "1", setting.this);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pin Passcode");
				Lockscreen.type=1;
				startActivity(new Intent(setting.this, Lockscreen.class));
				showInter();
				if(ServiceWatcher.service!=null){
					try {
						ServiceWatcher.service.screenLocked(true);
					}catch (Exception e){}
				}
			}	
		});
		// Mirror of the pin click: it saves type 0, relabels the entry and opens Lockscreen.
		pattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				prefloader.SavePref("passwordType", "0", setting.this);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pattern Passcode");
				Lockscreen.type=1;
				startActivity(new Intent(setting.this, Lockscreen.class));
				showInter();
				if(ServiceWatcher.service!=null){
					try {
						ServiceWatcher.service.screenLocked(true);
					}catch (Exception e){}
				}

			}	
		});
		pattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean pinchecked) 
			{
				if(pinchecked){
					pin.setChecked(false);
					showInter();

				}
			}	
		});

		// Each of the three relock listeners clears the other two and saves its own mode, so at
		// most one stays checked and "relock" follows the last one checked. The false callbacks
		// caused by that clearing are ignored.
		relock_quit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked){
					relock_screen_off.setChecked(false);
					relock_delay.setChecked(false);
					prefloader.SavePref("relock", "0",setting.this);
					showInter();
				}

			}
		});
		relock_delay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked){
					relock_screen_off.setChecked(false);
					relock_quit.setChecked(false);
					prefloader.SavePref("relock", "2",setting.this);
					showInter();
				}

			}
		});

		// If the radio was not already checked, the checked listener has set "relock" to 2 before
		// this runs; the dialog itself only writes "delay".
		relock_delay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelayDialog();
				showInter();
			}
		});

		relock_screen_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked){
					relock_quit.setChecked(false);
					relock_delay.setChecked(false);
					prefloader.SavePref("relock", "1",setting.this);
					showInter();
				}

			}
		});

		// Checking only asks the system to activate the admin; onResume later sets the switch to
		// the real admin state, so a declined prompt leaves it off. Unchecking removes the admin
		// at once.
		protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (checked)
				{
					showAdminDialog();
				}
				else {
					devicePolicyManager.removeActiveAdmin(demoDeviceAdmin);
				}
			}
		});

		// The protect listener reads this field only when it fires, and the earliest that can
		// happen is the setChecked below.
		devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		demoDeviceAdmin = new ComponentName(this, DemoDeviceAdmin.class);
		Log.e("DeviceAdminActive==", "" +demoDeviceAdmin);
		if (devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
			protect.setChecked(true);
		}

	}
	public void showAdminDialog(){
		// Returns early when the admin is already active, which makes the setChecked(true) calls
		// in onCreate and onResume trigger no prompt.
		if (!devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					"To Protect app from uninstal");
			startActivityForResult(intent, 1);
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Runs on every return to this screen, including after the admin prompt, so the switch is
		// set from isAdminActive each time.
		if(!devicePolicyManager.isAdminActive(demoDeviceAdmin)){
			protect.setChecked(false);

		}else{
			protect.setChecked(true);
		}

		int passwordtype=prefloader.LoadPref("passwordType", this);
		String pass="";
		// Example: passwordType 1 with an empty "codepin" checks pattern, relabels the entry and
		// saves passwordType 0. Values other than 0 or 1 leave the radios as they are.
		if(passwordtype==1){
			pass=prefloader.LoadPrefString("codepin", this);
		}else{
			pass=prefloader.LoadPrefString("codepattern", this);
		}

		// fall back to the other password type when no code is stored for the selected one
		if(passwordtype==1){
			if(!(pass.equals(""))){
				// When the state actually changes, these calls fire the checked listeners. That
				// can show an ad and, for pin, call screenLocked on the service.
				pin.setChecked(true);
				pattern.setChecked(false);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pin Passcode");
			}else{
				pin.setChecked(false);
				pattern.setChecked(true);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pattern Passcode");
				prefloader.SavePref("passwordType", "0", setting.this);
			}
		}else if(passwordtype==0){
			if((!pass.equals(""))){
				pattern.setChecked(true);
				pin.setChecked(false);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pattern Passcode");
			}else{
				pattern.setChecked(false);
				pin.setChecked(true);
				TextView p=(TextView)findViewById(R.id.password_entry);
				p.setText("Pin Passcode");
				prefloader.SavePref("passwordType", "1", setting.this);
			}
		}
	}	
	
	// delay values are in seconds
	void showDelayDialog(){
		// Built anew on each call; every option dismisses it and then saves its seconds.
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.delay_to_lock_layout);
		// The later call wins, so back can cancel the dialog, which leaves "delay" unchanged.
		dialog.setCancelable(true);
		RadioButton s30=(RadioButton)dialog.findViewById(R.id.s30);
		RadioButton m1=(RadioButton)dialog.findViewById(R.id.m1);
		RadioButton m5=(RadioButton)dialog.findViewById(R.id.m5);
		RadioButton m10=(RadioButton)dialog.findViewById(R.id.m10);
		RadioButton m30=(RadioButton)dialog.findViewById(R.id.m30);
		// A stored delay matching none of 30, 60, 300, 600 or 1800 leaves every option unchecked;
		// for example, 300 checks only m5.
		s30.setChecked(prefloader.LoadPref("delay", this)==30);
		m1.setChecked(prefloader.LoadPref("delay", this)==60);
		m5.setChecked(prefloader.LoadPref("delay", this)==300);
		m10.setChecked(prefloader.LoadPref("delay", this)==600);
		m30.setChecked(prefloader.LoadPref("delay", this)==1800);
		s30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before saving; choosing m10, for example, stores "600".
				dialog.dismiss();
				SaveDellay(30);
			}
		});
		m1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveDellay(60);
			}
		});
		m5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveDellay(300);
			}
		});
		m10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveDellay(600);
			}
		});
		m30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveDellay(1800);
			}
		});
		dialog.show();
	}
	void SaveDellay(int delay){
		// Stored as a decimal string, for example 1800 becomes "1800", and read back through
		// LoadPref as an int when showDelayDialog compares it.
		prefloader.SavePref("delay", delay+"", this);
	}	

}
