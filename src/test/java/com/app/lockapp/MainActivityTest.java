/*
 * Checks the lock list from end to end. Main's lock button opens MainActivity, whose rows show the
 * installed apps, and each switch writes "1" or "0" under its app's package name. The first switch
 * change brings up the rating prompt only once. A list built later reads the saved states back.
 */
package com.app.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import classes.prefloader;

public class MainActivityTest extends LockAppTest {

    /** The list's row showing this app name. */
    static View row(MainActivity list, String name) {
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.apps);
        // Searches only the rows that are attached to the RecyclerView at the time.
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) return row;
        }
        // Fails with the missing name instead of returning null.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void mainsLockButtonListsAppsWhoseSwitchesSaveTheirLock() {
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        // With a pattern already saved, Main does not run the first-run pattern setup.
        prefloader.SavePrefString("codepattern", "0124", app);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Drops the starts Main queued on launch, so the next start read is the one from the lock
        // button.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.imageView2).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        assertNotNull(((ImageView) row(list, "Maps").findViewById(R.id.imageView)).getDrawable());
        Switch mail = (Switch) row(list, "Mail").findViewById(R.id.switch1);
        assertFalse(mail.isChecked());
        mail.performClick();
        assertEquals("1", prefloader.LoadPrefString("com.example.mail", app));
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button click, which the dialog posts, before the started intent is read.
        idle(0);
        // The store link carries this app's own package, com.app.lockapp.
        assertEquals("market://details?id=com.app.lockapp", shadowOf(list).getNextStartedActivity().getData().toString());

        mail.performClick();
        assertEquals("0", prefloader.LoadPrefString("com.example.mail", app));
        // Still the same dialog: "ratingshown" stops a second prompt.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
        // The third click leaves Mail locked for the fresh list below.
        mail.performClick();

        // A new list takes its states from preferences, not from the old adapter.
        list = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((Switch) row(list, "Mail").findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) row(list, "Maps").findViewById(R.id.switch1)).isChecked());
    }
}
