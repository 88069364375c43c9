/*
 * Exercises ActivityGallery from the moment it opens the image picker. The @Before step builds the
 * screen and captures the picker intent it started, and each test answers that intent with a
 * result through the shadow activity. The tests cover a picked image, an empty result, the back
 * button, cancelling with the interstitial's time limit, separate preference files, the banner,
 * and the in-app review request from the third launch.
 */
package com.syvenia.picturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import app.util.DefaultPreferences;
import app.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityGallery gallery;
    private Intent picker;

    @Before
    public void openGallery() {
        gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // Queued main-thread work runs first, so anything the screen posts on start has happened
        // before the picker intent is taken.
        Phone.idle();
        // The intent is removed from the shadow's queue, so later calls in a test see only
        // activities started after this point.
        picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
    }

    @Test
    public void opensThePickerAndShowsThePickedImage() throws Exception {
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x6 PNG, so a drawable with an intrinsic width of 8 shows that this very file was
            // decoded.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ImageView photo = gallery.findViewById(R.id.imgvew_gallery_photo);
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());
        // The picked file is also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    @Test
    public void aResultWithNoImageShowsTheErrorToast() {
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, null);

        assertEquals("Error.Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackButtonReopensThePicker() {
        gallery.findViewById(R.id.btn_gallery_back).performClick();

        assertEquals(Intent.ACTION_PICK, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cancellingShowsTheInterstitialOnceThenGoesBackToTheStylizeScreen() throws Exception {
        // The test reads this value with an empty default, so any non-empty value means a time was
        // written.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", 0);
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_CANCELED, null);
        String shown = prefs.getString("INTERSTITIAL_SHOWN", "");
        assertEquals(ActivityStylize.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!shown.isEmpty());

        // Within the 180 s the ad is skipped, so the time of the last one shown stays.
        new DefaultPreferences(gallery, null).putDate("INTERSTITIAL_SHOWN", new Date(System.currentTimeMillis() - 100_000));
        String earlier = prefs.getString("INTERSTITIAL_SHOWN", "");
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityStylize.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(earlier, prefs.getString("INTERSTITIAL_SHOWN", ""));
    }

    @Test
    public void preferencesOfAnotherFileLeaveTheAppsOwnAlone() {
        // Preferences takes a file name, and COUNT written to Other is expected not to appear
        // through DefaultPreferences.
        Preferences other = new Preferences(gallery, "Other");
        DefaultPreferences own = new DefaultPreferences(gallery, null);
        other.putInt("COUNT", 5);
        assertEquals(5, other.getInt("COUNT", 0));
        assertEquals(0, own.getInt("COUNT", 0));
    }

    @Test
    public void theBannerIsInItsContainer() {
        FrameLayout container = gallery.findViewById(R.id.flyt_gallery_addmob);
        // The container's first child is the AdView, and its text carries its unit id.
        assertEquals("Ad: banner-ad-unit", ((AdView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void asksForAReviewFromTheThirdLaunch() {
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        assertTrue(reviewRequests().isEmpty());

        // Stands for two earlier launches. onCreate is called again by hand because Robolectric
        // has already created the app once, and this call raises the count to 3.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("COUNT_EXECUTE", 2).commit();
        app.onCreate();
        Robolectric.buildActivity(ActivityGallery.class).setup();
        Phone.idle();

        assertEquals(3, app.getLaunchCount());
        assertEquals(1, reviewRequests().size());
    }

    /**
     * Review requests are visible here only as PlayCore log lines that mention requestInAppReview.
     */
    private static List<ShadowLog.LogItem> reviewRequests() {
        return ShadowLog.getLogsForTag("PlayCore").stream()
                .filter(item -> item.msg.contains("requestInAppReview")).collect(Collectors.toList());
    }
}
