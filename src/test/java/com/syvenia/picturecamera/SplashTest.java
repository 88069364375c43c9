/*
 * Tests ActivitySplash and the launch bookkeeping behind it. This covers the camera permission
 * request, the real-time countdown to the stylize screen, and the warnings shown when a permission
 * is refused. It also covers CountdownTimer cancellation with a tick already queued, and the
 * camera direction that AppMain keeps between screens. Permissions are answered through Phone,
 * which calls the activity's callback the way a user's choice would.
 */
package com.syvenia.picturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.PermissionUtils;
import app.util.CountdownTimer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void countsTheLaunchAndOpensTheStylizeScreenAfterTheCountdownOnceAllowed() throws Exception {
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Robolectric creates the application once per test, so this is the first launch and the
        // stored count is 1 as well.
        assertEquals(1, app.getLaunchCount());
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), 0).getInt("COUNT_EXECUTE", 0));

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Measured before the answer; the next screen may not appear until at least 2900 ms of
        // real time have passed.
        long start = System.currentTimeMillis();
        Phone.answerPermissions(splash, true);
        // The answer starts the countdown, not the next screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Phone.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertEquals(ActivityStylize.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCountdownCancelledWithATickQueuedStopsQuietly() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Phone.idle();
        CountdownTimer timer = new CountdownTimer(splash, 0);
        timer.start(3);
        // Busy-waits until work from the timer lands on the main looper, so cancel happens while
        // that tick is still queued.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        timer.cancel();
        // There is no assertion: the test passes if running the stale tick after cancel throws
        // nothing.
        Phone.idle();
    }

    @Test
    public void aRefusedCameraWarnsAndEndClosesTheScreen() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Phone.answerPermissions(splash, false);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.str_msg_war_camera), shadowOf(alert).getMessage().toString());
        // The warning's positive button reads End, and pressing it finishes the activity.
        assertEquals("End", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedStorageWarnsAboutStorage() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Storage is asked for below Android 10 only; this is the answer such a phone gives.
        splash.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // The second result, storage denied, brings up the storage warning even though the camera
        // was granted.
        assertEquals(splash.getString(R.string.str_msg_war_storage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theCameraDirectionIsKeptAcrossScreens() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Direction 0 is the default before anything is stored; a 1 set through one activity is
        // read back through another, so the value outlives a single screen.
        assertEquals(0, AppMain.getCameraDirection(splash));
        AppMain.setCameraDirection(splash, 1);

        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        assertEquals(1, AppMain.getCameraDirection(gallery));
    }
}
