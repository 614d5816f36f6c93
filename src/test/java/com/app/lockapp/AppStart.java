/*
 * Each loop pass loads an activity class by reflection from the intent's component name and runs
 * it through setup(), which takes it through create, start and resume. The start that the screen
 * queued is then read back with getNextStartedActivity and becomes the next intent. Each screen is
 * logged and drawn to a PNG by save before the next one is built.
 */
package com.app.lockapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (it is left out of the default test run): launches the app the way Android
 * does, through the manifest's launcher activity, follows each activity that one starts, prints
 * which screens opened and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The app must declare a launcher activity; without one, launcher is null and the next
        // line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Ends when the last screen built started no activity.
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen opened: " + screen.getLocalClassName() + " (" + screen.getTitle() + ")");
            save(screen);
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    static void save(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the activity's local class name, so a screen that is reached
        // twice overwrites its earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getLocalClassName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved target/screens/" + screen.getLocalClassName() + ".png");
    }
}
