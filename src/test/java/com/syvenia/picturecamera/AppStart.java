/*
 * Drives a cold start from end to end and prints what each screen shows instead of asserting. It
 * finds the launcher class through the package manager, so it follows whatever the manifest names,
 * and builds that activity as ActivitySplash. It allows the camera and waits in real time for the
 * countdown to start the next screen. It then builds that screen from the very intent the splash
 * sent and makes its preview surface available.
 */
package com.syvenia.picturecamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, with Robolectric as the phone: the launcher activity from the manifest, the
 * permissions allowed, the countdown, then the stylize screen with the camera's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Registered first, so the stylize screen built below has cameras to find.
        Phone.registerCameras();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        ActivitySplash splash = (ActivitySplash) Robolectric.buildActivity(launcher.asSubclass(ActivitySplash.class), launch).setup().get();
        System.out.println("Screen: " + launcher.getSimpleName() + " (" + splash.getApplication().getClass().getSimpleName()
                + ", launch " + ((AppMain) splash.getApplication()).getLaunchCount() + "), shows \"" + splash.getString(R.string.str_app_name) + "\"");
        Phone.answerPermissions(splash, true);
        // Polls with real sleeps, because the countdown runs on wall-clock time; it fails after
        // ten seconds.
        Phone.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityStylize stylize = Robolectric.buildActivity(ActivityStylize.class, next).setup().get();
        Phone.makeSurfaceAvailable(stylize);
        GridView grid = stylize.findViewById(R.id.grid_layout);
        System.out.println("Screen: " + stylize.getClass().getSimpleName() + ", " + grid.getAdapter().getCount()
                + " style thumbnails, preview size " + ReflectionHelpers.getField(stylize, "previewWidth")
                + "x" + ReflectionHelpers.getField(stylize, "previewHeight"));
    }
}
