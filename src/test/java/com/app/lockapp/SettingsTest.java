/*
 * Tests the setting activity. Choosing pattern or PIN switches "passwordType" and opens Lockscreen
 * to set the new code, which clears the other one. It also covers the relock mode and delay
 * dialog, hiding the pattern line, the device-admin switch, and Up navigation to Main. Settings
 * are checked through prefloader and through the checked state of the screen's compound buttons
 * when the screen is opened again. The Up test swaps the activity client controller for a proxy
 * that records navigateUpTo, and it puts the original back in finally so that later tests are
 * unaffected.
 */
package com.app.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.Dialog;
import android.app.IActivityClientController;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import classes.DemoDeviceAdmin;
import classes.prefloader;

public class SettingsTest extends LockAppTest {

    ActivityController<setting> openSettings() {
        return Robolectric.buildActivity(setting.class).setup();
    }

    static boolean checked(setting screen, int id) {
        // Works for any CompoundButton, so radio buttons and switches are read the same way.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void choosingPinSetsANewPinOnTheKeypad() {
        prefloader.SavePrefString("codepattern", "0124", app);
        ActivityController<setting> controller = openSettings();
        setting screen = controller.get();
        // With a pattern saved and no type stored, passwordType loads as 0 and pattern shows as
        // the current type.
        assertTrue(checked(screen, R.id.pattern));

        screen.findViewById(R.id.pin).performClick();
        // In passwordType, 1 means PIN and 0 means pattern.
        assertEquals(1, prefloader.LoadPref("passwordType", app));
        assertFalse(checked(screen, R.id.pattern));
        Lockscreen lock = openLockscreen(screen);
        assertEquals(1, Lockscreen.type);
        assertEquals("Enter New Passcode", text(lock, R.id.textView9));
        // 1 2 9, delete, 3 4 gives 1234; then it is confirmed.
        tap(lock.findViewById(R.id.b1), lock.findViewById(R.id.b2), lock.findViewById(R.id.b9),
                lock.findViewById(R.id.ImageView12), lock.findViewById(R.id.b3), lock.findViewById(R.id.b4));
        assertEquals("Confirm Passcode", text(lock, R.id.textView9));
        // Confirming with the same four digits saves the PIN.
        tap(lock.findViewById(R.id.b1), lock.findViewById(R.id.b2), lock.findViewById(R.id.b3), lock.findViewById(R.id.b4));
        idle(300);
        assertTrue(lock.isFinishing());
        assertEquals("1234", prefloader.LoadPrefString("codepin", app));
        // Saving a PIN clears the saved pattern, so only one code is stored at a time.
        assertEquals("", prefloader.LoadPrefString("codepattern", app));

        // After a pause and a resume, the screen shows PIN as the current type with its label.
        controller.pause().resume();
        assertTrue(checked(screen, R.id.pin));
        assertEquals("Pin Passcode", text(screen, R.id.password_entry));
    }

    @Test
    public void chosenTypeWithoutACodeFallsBackToTheOther() {
        // PIN is chosen, but only a pattern code exists.
        prefloader.SavePref("passwordType", "1", app);
        prefloader.SavePrefString("codepattern", "0124", app);
        setting screen = openSettings().get();
        assertTrue(checked(screen, R.id.pattern));
        assertFalse(checked(screen, R.id.pin));
        // Opening settings rewrote passwordType to 0 to match the code that does exist.
        assertEquals(0, prefloader.LoadPref("passwordType", app));
    }

    @Test
    public void relockModeAndDelayAreSavedAndShownAgain() {
        setting screen = openSettings().get();
        screen.findViewById(R.id.relock_screenoff).performClick();
        // relock 1 is screen-off and 2 is after a delay; only the second opens the delay dialog.
        assertEquals(1, prefloader.LoadPref("relock", app));

        screen.findViewById(R.id.relock_delay).performClick();
        assertEquals(2, prefloader.LoadPref("relock", app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.m5).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300, prefloader.LoadPref("delay", app));

        // A fresh screen reads both values back from preferences.
        screen = openSettings().get();
        assertTrue(checked(screen, R.id.relock_delay));
        assertFalse(checked(screen, R.id.relock_screenoff));
        screen.findViewById(R.id.relock_delay).performClick();
        // Reopening the dialog shows the saved delay already checked.
        assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.m5)).isChecked());
    }

    @Test
    public void hidingThePatternLineDrawsTheLockScreenInStealthMode() {
        prefloader.SavePrefString("codepattern", "0124", app);
        setting screen = openSettings().get();
        screen.findViewById(R.id.hide_pattern_draw_path).performClick();
        assertEquals(1, prefloader.LoadPref("hidepatternline", app));

        // changepass opens Lockscreen to set a new code.
        screen.findViewById(R.id.changepass).performClick();
        Lockscreen lock = openLockscreen(screen);
        // Lockscreen.type is 1 here, just as when a new PIN is set from the pin button.
        assertEquals(1, Lockscreen.type);
        // inStealthMode is read from the pattern view by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(lock.findViewById(R.id.pattern_lock_view), "inStealthMode"));
    }

    @Test
    public void protectSwitchAsksForDeviceAdminAndRemovesIt() {
        ComponentName admin = new ComponentName(app, DemoDeviceAdmin.class);
        DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ActivityController<setting> controller = openSettings();
        setting screen = controller.get();
        screen.findViewById(R.id.protect_from_uninstall).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The user grants it; the declared receiver hears it.
        shadowOf(policies).setActiveAdmin(admin);
        // The broadcast is addressed to DemoDeviceAdmin explicitly and sets its static
        // isDeviceAdmin flag.
        app.sendBroadcast(new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // Runs the receiver on the main looper before the flag is read.
        idle(0);
        assertTrue(DemoDeviceAdmin.isDeviceAdmin);
        // On resume the switch reflects the active admin.
        controller.pause().resume();
        assertTrue(checked(screen, R.id.protect_from_uninstall));

        // A second click while admin is active removes it instead of asking again.
        screen.findViewById(R.id.protect_from_uninstall).performClick();
        assertFalse(policies.isAdminActive(admin));
    }

    @Test
    public void upReturnsToMain() {
        setting screen = openSettings().get();
        // The action bar shows the Up arrow.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Robolectric's system side answers Up with nothing, so this one records where Up goes.
        List<Intent> upTo = new ArrayList<>();
        // setActivityClientController returns the controller it replaces, which is kept so it can
        // be restored. Every proxied call answers with a boolean: navigateUpTo records its second
        // argument, the target intent, and returns true from the add; every other call returns
        // false.
        IActivityClientController system = ActivityClient.setActivityClientController((IActivityClientController)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IActivityClientController.class},
                        (proxy, method, args) -> method.getName().equals("navigateUpTo") && upTo.add((Intent) args[1])));
        try {
            // clickMenuItem returns true once the home item has been handled.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        } finally {
            ActivityClient.setActivityClientController(system);
        }
        // The recorded Up target is Main.
        assertEquals(Main.class.getName(), upTo.get(0).getComponent().getClassName());
    }
}
