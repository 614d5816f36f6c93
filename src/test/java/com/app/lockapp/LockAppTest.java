/*
 * Base class for the Robolectric tests. Before each test it takes the application and resets the
 * static fields through which Lockscreen, ServiceWatcher, ServiceLive and MainActivity share
 * state. The gesture helpers turn cell numbers and key views into synthetic MotionEvents.
 * installApp and foreground feed the shadow package manager and usage stats that the app reads.
 * poll and idle move the watcher's timer thread and the paused main looper forward together.
 */
package com.app.lockapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;

import classes.ServiceWatcher;

/**
 * What the tests share: the app's static state is cleared before each test, and the watcher's
 * shared timer, which outlives a test whose watcher is never destroyed, is stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LockAppTest {
    Application app;
    /**
     * Rises by one with each foreground call, so the app reported most recently always has the
     * latest last-used time.
     */
    private long lastUsed;

    @Before
    public void clearStaticState() {
        app = RuntimeEnvironment.getApplication();
        // Reset so that a lock type or locked app left by an earlier test cannot carry into this
        // one.
        Lockscreen.type = -1;
        Lockscreen.lockedApp = null;
        Lockscreen.firstPass = false;
        ServiceWatcher.service = null;
        // The unlocked list is static, so entries left by an earlier test would otherwise still
        // count as unlocked.
        ServiceWatcher.curentUnblockedApps.clear();
        ServiceLive.service = null;
        MainActivity.main = null;
        // The watcher's checks run on the main thread, one per poll.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopWatcherTimer() {
        ((Timer) ReflectionHelpers.getStaticField(ServiceWatcher.class, "timer")).cancel();
        // The timer is reached by reflection. A cancelled java.util.Timer throws
        // IllegalStateException on any new schedule, so the next test's watcher needs a fresh one
        // in its place.
        ReflectionHelpers.setStaticField(ServiceWatcher.class, "timer", new Timer());
    }

    /** Builds the lock screen that this screen just started. */
    Lockscreen openLockscreen(Activity from) {
        // This takes the start off the activity's queue, so a later read will not see it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Lockscreen.class.getName(), intent.getComponent().getClassName());
        // setup() takes the lock screen through create, start and resume, so its views are ready
        // for gestures.
        return Robolectric.buildActivity(Lockscreen.class, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs everything that falls
        // due, such as work the lock screen posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the watcher's timer tick once or twice and runs the checks it asked for. */
    void poll() throws InterruptedException {
        // A real sleep, because the watcher's Timer runs on its own thread and the looper does not
        // drive it; the tasks it queued then wait until idle() runs them on the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One stroke over the pattern view through these cells (0 to 8, row by row). */
    void draw(View pattern, int... cells) {
        // Each cell is a third of the view each way: cells[i] % 3 is its column, cells[i] / 3 is
        // its row, and the touch lands in the cell's centre. For cell 4 in a 300x300 view that is
        // column 1, row 1, at the point (150, 150).
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // The first cell presses down and the rest drag, so all the cells form one unbroken
            // stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(pattern, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h);
        }
        // The stroke is lifted on the last cell; an empty cells array throws here.
        int last = cells[cells.length - 1];
        touch(pattern, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h);
    }

    /** Presses and releases each key of the PIN keypad. */
    void tap(View... keys) {
        for (View key : keys) {
            // (1, 1) lies inside the key's bounds near its top-left corner, so each down and up
            // pair lands on that key.
            touch(key, MotionEvent.ACTION_DOWN, 1, 1);
            touch(key, MotionEvent.ACTION_UP, 1, 1);
        }
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both timestamps are now and metaState is 0; the event goes straight to the view rather
        // than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Installs an app with a launcher activity. */
    void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A package record alone has no launcher. getLaunchIntentForPackage finds one only after
        // the activity and its MAIN/LAUNCHER filter are registered below, and MainActivity lists
        // only apps that have one.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Makes the usage stats report this app as the one used last, i.e. in the foreground. */
    void foreground(String packageName) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The entry spans timestamps 0 to Long.MAX_VALUE and carries a lastTimeUsed one higher
        // than any earlier call, so the latest call always wins.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(++lastUsed).build());
    }
}
