/*
 * Exercises ServiceWatcher and ServiceLive against the fake usage stats and package manager from
 * LockAppTest. A blocked app in the foreground brings up Lockscreen, and the correct pattern puts
 * it in the static unlocked list and sets its "unlocked" flag. Depending on "relock", leaving the
 * app relocks it on quit, after a delay counted in polls, or when the screen goes off. It also
 * covers ServiceLive's offer for a newly added package and the boot broadcast that starts both
 * services. Real time passes through poll, because the looper does not control the watcher's Timer
 * thread.
 */
package com.app.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import classes.ServiceWatcher;
import classes.prefloader;

public class ServiceWatcherTest extends LockAppTest {
    static final String MAIL = "com.example.mail";

    /** Polls until the watcher opens a lock screen, for at most about six seconds. */
    Intent awaitLockscreen() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            poll();
            // Reads the application's start queue, which is where the service's activity starts
            // are recorded.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
        }
        throw new AssertionError("no lock screen opened");
    }

    /** Mail is blocked, was unlocked and is being watched. */
    ServiceWatcher watchUnlockedMail() throws InterruptedException {
        installApp(MAIL, "Mail");
        // Blocked means "1" under the package name; unlocked means "1" under the name plus
        // "unlocked".
        prefloader.SavePref(MAIL, "1", app);
        prefloader.SavePref(MAIL + "unlocked", "1", app);
        foreground(MAIL);
        ServiceWatcher watcher = Robolectric.buildService(ServiceWatcher.class).create().get();
        // One poll lets the watcher load the unlocked app from preferences into its list.
        poll();
        assertEquals(MAIL, watcher.getAppFromUnlockededList(MAIL).packageName);
        return watcher;
    }

    @Test
    public void blockedAppInTheForegroundIsLockedUntilTheRightPattern() throws InterruptedException {
        installApp(MAIL, "Mail");
        Drawable icon = new ColorDrawable(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(MAIL, icon);
        prefloader.SavePref(MAIL, "1", app);
        prefloader.SavePrefString("codepattern", "0124", app);
        foreground(MAIL);
        // The service is only created and never sent a start command; creation alone is enough for
        // it to poll.
        Robolectric.buildService(ServiceWatcher.class).create();

        Intent intent = awaitLockscreen();
        assertEquals(Lockscreen.class.getName(), intent.getComponent().getClassName());
        Lockscreen lock = Robolectric.buildActivity(Lockscreen.class, intent).setup().get();
        assertEquals("Mail", text(lock, R.id.textView4));
        assertSame(icon, ((ImageView) lock.findViewById(R.id.imageView3)).getDrawable());
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        idle(300);
        assertEquals(1, prefloader.LoadPref(MAIL + "unlocked", app));
        // Unlocking also puts the package into the watcher's shared static list.
        assertEquals(MAIL, ServiceWatcher.curentUnblockedApps.get(0).packageName);

        // Unlocked and still on top: not locked again.
        shadowOf(app).clearNextStartedActivities();
        // The start queue is emptied first, so any start read after these five polls would be a
        // fresh lock.
        for (int i = 0; i < 5; i++) poll();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDestroyedWatcherOpensNoLockScreen() throws InterruptedException {
        // Destroyed before anything is blocked, so a lock screen opened after this could only come
        // from a leftover timer task.
        Robolectric.buildService(ServiceWatcher.class).create().destroy();
        // Runs whatever the watcher posted before it was destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        installApp(MAIL, "Mail");
        prefloader.SavePref(MAIL, "1", app);
        foreground(MAIL);
        for (int i = 0; i < 5; i++) poll();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void relocksOnQuitAFewPollsAfterTheAppLeftTheForeground() throws InterruptedException {
        watchUnlockedMail();
        // Another package becomes the newest in usage stats, so Mail is no longer in the
        // foreground.
        foreground("com.example.home");
        // Exits as soon as the flag is cleared, after twenty polls at most.
        for (int i = 0; i < 20 && prefloader.LoadPref(MAIL + "unlocked", app) == 1; i++) poll();
        assertEquals(0, prefloader.LoadPref(MAIL + "unlocked", app));
        assertTrue(ServiceWatcher.curentUnblockedApps.isEmpty());
    }

    @Test
    public void relocksAfterTheChosenDelayCountedInPolls() throws InterruptedException {
        // relock 2 selects the delay mode; delay is the number of seconds.
        prefloader.SavePref("relock", "2", app);
        prefloader.SavePref("delay", "30", app);
        ServiceWatcher watcher = watchUnlockedMail();
        foreground("com.example.home");
        // Resets Mail's counter so that counting starts from zero, whatever the poll in
        // watchUnlockedMail left behind.
        ServiceWatcher.curentUnblockedApps.get(0).currentCheck = 0;
        // Four polls a second: 30 s are 120 polls.
        for (int i = 0; i < 120; i++) watcher.updateUnlockedApps(0);
        // updateUnlockedApps is called directly so the number of polls is exact. After 120 calls
        // the delay is reached but not passed, so Mail is still unlocked.
        assertEquals(1, prefloader.LoadPref(MAIL + "unlocked", app));
        // The 121st call goes past the delay: the flag drops to 0 and the entry leaves the list.
        watcher.updateUnlockedApps(0);
        assertEquals(0, prefloader.LoadPref(MAIL + "unlocked", app));
        assertTrue(ServiceWatcher.curentUnblockedApps.isEmpty());
    }

    @Test
    public void relocksWhenTheScreenGoesOffAndNotBefore() throws InterruptedException {
        // relock 1 is the screen-off mode, so leaving the app alone does not relock it.
        prefloader.SavePref("relock", "1", app);
        watchUnlockedMail();
        // Starting ServiceLive registers its receivers; the screen-off broadcast below only
        // reaches them after this.
        Robolectric.buildService(ServiceLive.class).create().startCommand(0, 1);
        foreground("com.example.home");
        // Six polls away from Mail still leave it unlocked in this mode.
        for (int i = 0; i < 6; i++) poll();
        assertEquals(1, prefloader.LoadPref(MAIL + "unlocked", app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the broadcast, which is handled on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefloader.LoadPref(MAIL + "unlocked", app));
        assertTrue(ServiceWatcher.curentUnblockedApps.isEmpty());
    }

    @Test
    public void newlyInstalledAppIsOfferedForLocking() {
        installApp(MAIL, "Mail");
        Robolectric.buildService(ServiceLive.class).create().startCommand(0, 1);
        // The same broadcast is sent twice: the first offer is refused and the second is accepted.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIL));

        app.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        newInstalledAppActivity offer = Robolectric.buildActivity(newInstalledAppActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Mail", text(offer, R.id.app_name));
        assertEquals("Do you want to block it ? Mail", text(offer, R.id.app_msg));
        offer.findViewById(R.id.cancel).performClick();
        assertTrue(offer.isFinishing());
        // Cancel leaves no preference at all for the app.
        assertEquals("", prefloader.LoadPrefString(MAIL, app));

        app.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        offer = Robolectric.buildActivity(newInstalledAppActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        offer.findViewById(R.id.ok).performClick();
        assertTrue(offer.isFinishing());
        // OK stores "1" under the package name, the same flag that MainActivity's switch writes.
        assertEquals(1, prefloader.LoadPref(MAIL, app));
    }

    @Test
    public void bootStartsBothServices() {
        // The boot broadcast alone starts both services; no activity has to run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands started services back oldest first.
        assertEquals(ServiceLive.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceWatcher.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
