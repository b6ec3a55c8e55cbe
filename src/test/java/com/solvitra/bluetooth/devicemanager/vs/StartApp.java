/*
 * Runs the app the way the launcher would and follows its chain of screens. The splash is built
 * with the package's launch intent and given ten seconds of looper time. Then, as long as the
 * current screen started another and is finishing, the next screen is built fully visible and
 * idled the same way. The walk stops at the first screen that started nothing or stays open, and
 * that screen is drawn in native graphics mode on the fixed xhdpi screen.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solvitra.bluetooth.devicemanager.vs.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity, lets the splash
 * run its course, and writes a screenshot of the screen it reaches to target/screenshot.png.
 * -Dpermissions_granted=true saves "permissions_granted" in "AppPrefs" first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only for a system property equal to "true", ignoring case.
        // commit() writes at once, so the flag is saved before any activity starts.
        if (Boolean.getBoolean("permissions_granted")) {
            app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("permissions_granted", true).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the splash keeps its window undrawn until it moves on, so it is not made visible here
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).create().start().resume().get();
        // Advances the main looper's clock by ten seconds, running every task posted with a delay
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
            activity = start(next);
            System.out.println("Reached: " + activity.getClass().getSimpleName());
        }
        View decor = activity.getWindow().getDecorView();
        // xhdpi scales by 2, so a 360x640 dp screen gives about 720x1280 px. A decor with zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": target/screenshot.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a class name that is not on the classpath throws
        // ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }
}
