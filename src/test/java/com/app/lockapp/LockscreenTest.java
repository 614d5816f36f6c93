/*
 * Covers first-run setup and the app's own lock through Main and Lockscreen. Launching Main with
 * no saved code opens Lockscreen to draw a pattern and confirm it. After that, Main asks for
 * device admin and usage access and starts both services. With a pattern already saved, Lockscreen
 * guards the app itself. A pattern is stored as its string of cell digits, so the stroke 0, 1, 2,
 * 4 is saved as "0124".
 */
package com.app.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import classes.DemoDeviceAdmin;
import classes.ServiceWatcher;
import classes.prefloader;

public class LockscreenTest extends LockAppTest {

    /**
     * Launches Main the way the launcher does, with the package's launch intent, and takes it to
     * resumed.
     */
    ActivityController<Main> launchMain() {
        return Robolectric.buildActivity(Main.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    @Test
    public void firstStartSetsPatternThenAsksForUsageAccessAndAdmin() {
        ActivityController<Main> controller = launchMain();
        Main main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.nativeAdsLoadPanel).getVisibility());
        Lockscreen lock = openLockscreen(main);
        assertEquals("Draw New Pattern", text(lock, R.id.textView9));
        View pattern = lock.findViewById(R.id.pattern_lock_view);

        draw(pattern, 0, 1, 2, 4);
        assertEquals("Confirm Pattern", text(lock, R.id.textView9));
        // After the first stroke the step image changes to pass_step2, checked through the
        // resource the drawable was created from.
        assertEquals(R.drawable.pass_step2, shadowOf(((ImageView) lock.findViewById(R.id.imageView5)).getDrawable()).getCreatedFromResId());
        // This confirmation differs only in its last cell (5 instead of 4), so it is refused with
        // a toast and nothing is saved.
        draw(pattern, 0, 1, 2, 5);
        assertEquals("Password confirmation wrong ! try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefloader.LoadPrefString("codepattern", app));

        // After a refusal the setup starts over: the first of these strokes sets the pattern and
        // the second confirms it.
        draw(pattern, 0, 1, 2, 4);
        draw(pattern, 0, 1, 2, 4);
        // Runs the work the lock screen posts after a match; the save and the finish are checked
        // only after this.
        idle(300);
        assertEquals("0124", prefloader.LoadPrefString("codepattern", app));
        assertTrue(lock.isFinishing());

        // Going back to Main after setup sets off its resume-time checks, which start the prompts
        // and the services.
        controller.pause().resume();
        // Robolectric hands started activities back newest first.
        Intent admin = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(app, DemoDeviceAdmin.class), admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // ServiceLive is expected to have been started before ServiceWatcher.
        assertEquals(ServiceLive.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceWatcher.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After three seconds the top frame's vertical scale has reached 0.
        idle(3000);
        assertEquals(0f, main.findViewById(R.id.top_fram).getScaleY(), 0);

        // Usage access is asked for on each return while it is missing; the admin prompt only once.
        controller.pause().resume();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingFirstSetupWithoutPasswordClosesMain() {
        ActivityController<Main> controller = launchMain();
        // Backing out of the first lock screen leaves no code saved.
        openLockscreen(controller.get()).onBackPressed();
        controller.pause().resume();
        // With no code saved, Main finishes on resume instead of prompting.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savedPatternLocksTheAppItself() {
        prefloader.SavePrefString("codepattern", "0124", app);
        Drawable icon = new ColorDrawable(Color.RED);
        // A known drawable lets the test check, by identity, that the lock screen shows the
        // package manager's icon for this app.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        Lockscreen lock = openLockscreen(launchMain().get());
        assertEquals("App Lock", text(lock, R.id.textView4));
        assertSame(icon, ((ImageView) lock.findViewById(R.id.imageView3)).getDrawable());
        View pattern = lock.findViewById(R.id.pattern_lock_view);

        // A three-cell prefix of the saved pattern must not unlock.
        draw(pattern, 0, 1, 2);
        idle(300);
        assertFalse(lock.isFinishing());
        draw(pattern, 0, 1, 2, 4);
        idle(300);
        assertTrue(lock.isFinishing());
        // A correct pattern stores "1" under the package name plus "unlocked", the same key the
        // watcher tests read and clear.
        assertEquals(1, prefloader.LoadPref(app.getPackageName() + "unlocked", app));
    }

    @Test
    public void backOnTheLockScreenGoesHome() {
        prefloader.SavePrefString("codepattern", "0124", app);
        Lockscreen lock = openLockscreen(launchMain().get());
        lock.onBackPressed();
        // Back does not return into the locked app; it starts the home screen instead.
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
