/*
 * Tests ActivityStylize on a simulated phone. @Before registers two cameras, grants the camera
 * permission, builds the screen and makes its preview surface available. Frames reach the screen
 * through onImageAvailable via a mocked ImageReader, and results are observed through private
 * fields read by reflection, dialog shadows, and bitmap pixels. The helpers build on each other:
 * showFrame waits for a first displayed frame, and takePhoto adds the shutter and waits for the
 * stylized picture. restyle touches a thumbnail and waits for a new picture, and save drives the
 * save dialog and returns its message.
 */
package com.syvenia.picturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import inference.InferenceInterface;

@RunWith(RobolectricTestRunner.class)
public class StylizeTest {
    /**
     * The colour the single-colour frame(81, 90, 240) is expected to come out as; tests compare
     * pixels with it exactly.
     */
    private static final int RED = Color.rgb(254, 0, 0);

    /**
     * Kept so a test can pause and resume this same activity.
     */
    private ActivityController<ActivityStylize> controller;
    private ActivityStylize stylize;
    private GridView grid;

    @Before
    public void openTheScreen() {
        Phone.registerCameras();
        // Granted before the screen is built, so a permission check made at start already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ActivityStylize.class).setup();
        stylize = controller.get();
        Phone.makeSurfaceAvailable(stylize);
        grid = stylize.findViewById(R.id.grid_layout);
    }

    @Test
    public void opensWithTheCameraTheStylesTheModelAndTheBanner() throws Exception {
        Fragment camera = stylize.getSupportFragmentManager().findFragmentById(R.id.flyt_camera_container);
        // captureSession is filled in by the camera fragment asynchronously, hence the wait.
        Phone.waitUntil(() -> ReflectionHelpers.getField(camera, "captureSession") != null);
        assertEquals(1280, (int) ReflectionHelpers.getField(stylize, "previewWidth"));
        assertEquals(720, (int) ReflectionHelpers.getField(stylize, "previewHeight"));
        // There are 27 style thumbnails; the first style starts with weight 1 and the others with
        // 0.
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals(1f, weights()[0], 0f);
        assertEquals(0f, weights()[1], 0f);
        assertNotNull(ReflectionHelpers.getField(stylize, "inferenceInterface"));
        assertTrue((stylize.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(((FrameLayout) stylize.findViewById(R.id.flyt_camera_addmob)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachFrameIsShownOnTheOverlayWithOneFrameInFlight() throws Exception {
        // The screen's inference handler; a task blocked on the latch keeps it busy, so the first
        // frame's work queues behind it.
        Handler inference = ReflectionHelpers.getField(stylize, "handler");
        CountDownLatch busy = new CountDownLatch(1);
        inference.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Phone.Frame first = Phone.frame(81, 90, 240);
        Phone.Frame second = Phone.frame(81, 90, 240);
        stylize.onImageAvailable(reader(first));
        stylize.onImageAvailable(reader(second));
        // Both images are closed right away, and the second one's planes are never read: a frame
        // that arrives while another is in flight is dropped without touching its pixels.
        assertTrue(first.closed && second.closed);
        assertFalse(second.planesRead);

        busy.countDown();
        Phone.waitUntil(() -> stylize.getCurrentBitmap() != null);
        Bitmap frame = stylize.getCurrentBitmap();
        // The 1280x720 frame comes out as a 512-pixel-wide bitmap, RED at both corners 0,0 and
        // 511,511.
        assertEquals(512, frame.getWidth());
        assertEquals(RED, frame.getPixel(0, 0));
        assertEquals(RED, frame.getPixel(511, 511));
        Bitmap screen = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Drawing the overlay into a 64x64 bitmap shows that the frame reached the view, checked
        // at its centre.
        stylize.findViewById(R.id.debug_overlay).draw(new Canvas(screen));
        assertEquals(RED, screen.getPixel(32, 32));
    }

    @Test
    public void aPausedAndResumedScreenKeepsTheChosenStyleAndItsModel() throws Exception {
        Fragment camera = stylize.getSupportFragmentManager().findFragmentById(R.id.flyt_camera_container);
        Phone.waitUntil(() -> ReflectionHelpers.getField(camera, "captureSession") != null);
        Object model = ReflectionHelpers.getField(stylize, "inferenceInterface");
        // The adapter's items are the thumbnail views themselves; index 3 is the fourth style.
        View fourth = (View) grid.getAdapter().getItem(3);
        touch(fourth, MotionEvent.ACTION_DOWN);
        touch(fourth, MotionEvent.ACTION_UP);

        controller.pause().resume();
        // The session is awaited again after resume, and queued work runs before the style and
        // model are checked.
        Phone.waitUntil(() -> ReflectionHelpers.getField(camera, "captureSession") != null);
        Phone.idle();

        assertEquals(1f, weights()[3], 0f);
        // Same instance, so pause and resume do not reload the model.
        assertSame(model, ReflectionHelpers.getField(stylize, "inferenceInterface"));
    }

    @Test
    public void aRecycledThumbnailViewIsNotShownAtAnotherPosition() {
        View first = grid.getAdapter().getView(0, null, grid);
        // Even when handed position 0's view as a recycled one, the adapter returns position 1's
        // own item.
        assertSame(grid.getAdapter().getItem(1), grid.getAdapter().getView(1, first, grid));
    }

    @Test
    public void theShutterBeforeTheFirstFrameTakesNothing() {
        stylize.findViewById(R.id.btn_camera_shutter).performClick();
        // With no frame shown yet, the shutter leaves photoTaken false.
        assertFalse(stylize.photoTaken);
    }

    @Test
    public void aTouchedThumbnailIsHighlightedAndTakesTheWholeWeight() throws Exception {
        View fourth = (View) grid.getAdapter().getItem(3);
        touch(fourth, MotionEvent.ACTION_DOWN);
        // highlighted is set on touch down, and the weight array becomes one-hot on the touched
        // style.
        assertTrue(ReflectionHelpers.getField(fourth, "highlighted"));
        assertEquals(1f, weights()[3], 0f);
        assertEquals(0f, weights()[0], 0f);

        touch(fourth, MotionEvent.ACTION_UP);
        assertFalse(ReflectionHelpers.getField(fourth, "highlighted"));
        // With no photo taken, the release restyles nothing.
        Thread.sleep(200);
        Phone.idle();
        // After 200 ms and the queued work, there is still no dialog, so no conversion started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theShutterFreezesTheFrameAndShowsTheStylizedPhotoAfterTheCountdown() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports 80 ms with no preparation delay, and each created player's
        // shadow is collected so the shutter sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        showFrame();
        Bitmap frozen = stylize.getCurrentBitmap();

        stylize.findViewById(R.id.btn_camera_shutter).performClick();
        assertEquals(R.raw.shutter, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Phone.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Converting…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A different frame arriving during the conversion is expected not to replace the frozen
        // snapshot, which stays RED below.
        stylize.onImageAvailable(reader(Phone.frame(180, 200, 40)));
        // The progress dialog is hidden once the conversion ends.
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        Bitmap stylized = ReflectionHelpers.getField(stylize, "stylizedBitmap");
        assertSame(stylized, stylize.getCurrentBitmap());
        // snapshotBitmap keeps the frozen frame, and the stylized bitmap differs from it at the
        // same pixel.
        assertEquals(RED, ((Bitmap) ReflectionHelpers.getField(stylize, "snapshotBitmap")).getPixel(9, 9));
        assertNotEquals(frozen.getPixel(9, 9), stylized.getPixel(9, 9));
        assertEquals(View.INVISIBLE, stylize.findViewById(R.id.rlyt_camera_footer).getVisibility());
        assertEquals(View.VISIBLE, stylize.findViewById(R.id.btn_camera_back).getVisibility());
        // Green on the gallery-or-save button goes with the photo state;
        // backReturnsToTheLivePreview expects blue again afterwards.
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), buttonColor());
    }

    @Test
    public void backReturnsToTheLivePreview() throws Exception {
        takePhoto();
        stylize.findViewById(R.id.btn_camera_back).performClick();

        assertEquals(View.VISIBLE, stylize.findViewById(R.id.rlyt_camera_footer).getVisibility());
        assertEquals(View.INVISIBLE, stylize.findViewById(R.id.btn_camera_back).getVisibility());
        assertEquals(Color.rgb(0x15, 0x65, 0xC0), buttonColor());
        Bitmap photo = stylize.getCurrentBitmap();
        stylize.onImageAvailable(reader(Phone.frame(81, 90, 240)));
        // Once the preview is back, a new live frame replaces the photo.
        Phone.waitUntil(() -> stylize.getCurrentBitmap() != photo);
    }

    @Test
    public void theSwitchButtonKeepsTheOtherDirectionAndReopensOnTheOtherCamera() {
        // The switch stores direction 1 and starts a fresh stylize screen, which is built below
        // from that intent.
        stylize.findViewById(R.id.btn_camera_change).performClick();
        assertEquals(1, AppMain.getCameraDirection(stylize));

        ActivityStylize front = Robolectric.buildActivity(ActivityStylize.class, shadowOf(stylize).getNextStartedActivity()).setup().get();
        Phone.makeSurfaceAvailable(front);
        // The front camera is registered with sensor orientation 270, the back one with 90.
        assertEquals(270, (int) (Integer) ReflectionHelpers.getField(front, "displayRotation"));
    }

    @Test
    public void theGalleryButtonBeforeAPhotoShowsTheInterstitialAndOpensTheGallery() {
        stylize.findViewById(R.id.btn_camera_gallery_or_save).performClick();

        // A non-empty stored time shows that the interstitial was recorded before the gallery
        // opened.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", 0).getString("INTERSTITIAL_SHOWN", "").isEmpty());
        assertEquals(ActivityGallery.class.getName(), shadowOf(stylize).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stylesGiveDifferentPicturesAndNoStyleLeavesThePhoto() throws Exception {
        takePhoto();
        int firstStyle = stylizedPixel();
        Bitmap snapshot = ReflectionHelpers.getField(stylize, "snapshotBitmap");

        // Style 5 gives a different pixel from the first style, while index 26, the last of the
        // 27, is expected to return the snapshot's pixel unchanged.
        restyle(5);
        assertNotEquals(firstStyle, stylizedPixel());
        restyle(26);
        assertEquals(snapshot.getPixel(9, 9), stylizedPixel());
    }

    @Test
    public void aModelFailureLeavesThePhotoUnchanged() throws Exception {
        InferenceInterface broken = mock(InferenceInterface.class);
        // Every run of the mock throws, and the screen is expected to keep the unstylized photo,
        // which is still RED.
        doThrow(new IllegalArgumentException("no such node")).when(broken).run(any(), anyBoolean());
        ReflectionHelpers.setField(stylize, "inferenceInterface", broken);

        takePhoto();
        assertEquals(RED, stylizedPixel());
    }

    @Test
    public void saveWritesThePngThroughMediaStoreAndSaysWhere() throws Exception {
        takePhoto();
        // With storage mounted, the save goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Robolectric stands in for MediaStore: the first record gets id 1, its bytes go to png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), png);

        String message = save();

        ContentValues record = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        String name = record.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        // Eight digits, an underscore, six digits, then .png; if the name does not match, it
        // becomes the failure message.
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.png"));
        assertEquals("image/png", record.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("DCIM/StyleCamera", record.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The bytes written to the registered stream decode as a 512x512 PNG.
        Bitmap saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        // The message names the folder and the file name taken from the insert.
        assertEquals("Saved to:\nDCIM/StyleCamera\n\nFile name:\n" + name, message);
    }

    @Test
    public void aFailedSaveSaysSo() throws Exception {
        takePhoto();
        // With storage unmounted the save fails, and the dialog carries the save error text
        // instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        assertEquals(stylize.getString(R.string.str_msg_err_save_image), save());
    }

    /** Saves the stylized photo; the dialog's title is checked and its message returned. */
    private String save() {
        // After a photo this button saves instead of opening the gallery; idle lets the dialog
        // fragment's transaction commit.
        stylize.findViewById(R.id.btn_camera_gallery_or_save).performClick();
        Phone.idle();
        DialogFragment fragment = (DialogFragment) stylize.getSupportFragmentManager().findFragmentByTag("SaveImageDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Save image", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    private void showFrame() throws Exception {
        stylize.onImageAvailable(reader(Phone.frame(81, 90, 240)));
        Phone.waitUntil(() -> stylize.getCurrentBitmap() != null);
    }

    private void takePhoto() throws Exception {
        showFrame();
        stylize.findViewById(R.id.btn_camera_shutter).performClick();
        Phone.waitUntil(() -> ReflectionHelpers.getField(stylize, "stylizedBitmap") != null);
    }

    private void restyle(int style) throws Exception {
        Bitmap before = ReflectionHelpers.getField(stylize, "stylizedBitmap");
        View thumbnail = (View) grid.getAdapter().getItem(style);
        touch(thumbnail, MotionEvent.ACTION_DOWN);
        touch(thumbnail, MotionEvent.ACTION_UP);
        // Waits for a different bitmap object, so this only returns if each restyle produces a
        // fresh bitmap rather than drawing into the old one.
        Phone.waitUntil(() -> ReflectionHelpers.getField(stylize, "stylizedBitmap") != before);
    }

    private int stylizedPixel() {
        return ((Bitmap) ReflectionHelpers.getField(stylize, "stylizedBitmap")).getPixel(9, 9);
    }

    private float[] weights() {
        return ReflectionHelpers.getField(stylize, "styleWeights");
    }

    /** A pixel inside the gallery-or-save button's image, beside its word. */
    private int buttonColor() {
        Bitmap image = ReflectionHelpers.getField(stylize.findViewById(R.id.btn_camera_gallery_or_save), "bitmap");
        // Centre x, 30 px above centre y; for a 200x200 image that is pixel (100, 70).
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2 - 30);
    }

    private void touch(View thumbnail, int action) {
        Rect rect = new Rect();
        // The hit rect is in the grid's coordinates, so its centre is a point on the thumbnail as
        // the grid sees it.
        thumbnail.getHitRect(rect);
        // Times of 0 and no meta state; dispatching to the grid lets it route the touch to the
        // thumbnail like a real one.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0));
    }

    private static ImageReader reader(Phone.Frame frame) {
        ImageReader reader = mock(ImageReader.class);
        // Every call returns the same frame, so a screen that acquires twice gets this one image
        // again.
        when(reader.acquireLatestImage()).thenReturn(frame);
        return reader;
    }
}
