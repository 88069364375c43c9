/*
 * Base for camera screens. It starts a background thread in onResume and stops it in onPause, and
 * it hosts the camera fragment, which chooses a preview size through the abstract hooks and sends
 * frames to this activity as the image listener. Results are drawn through overlay callbacks.
 * runInBackground, onResume and onPause all lock the activity, so a task is either posted to a
 * running thread or dropped. A loading dialog shown here is closed by onDialogResult, which a
 * countdown reaching zero also calls.
 */
package com.syvenia.mdlutility.tensorflow;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.ads.AdActivity;

/**
 * A screen with the camera preview, an overlay drawn by callbacks, and a background thread.
 */
public abstract class CameraActivity extends AdActivity
        implements ImageReader.OnImageAvailableListener, View.OnClickListener {

    /**
     * Both are null while paused, and runInBackground relies on that to drop work.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private ProgressDialog loadingDialog;

    /**
     * The camera fragment picks the supported output size whose summed width and height difference
     * from this one is smallest.
     */
    protected abstract Size getDesiredPreviewFrameSize();

    /**
     * Called on the UI thread once the camera's output size and sensor orientation are known.
     */
    protected abstract void onPreviewSizeChosen(Size size, int rotation);

    @Override
    protected synchronized void onResume() {
        super.onResume();
        // A new thread is made on each resume, since a quit HandlerThread can't be started again.
        handlerThread = new HandlerThread("inference");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected synchronized void onPause() {
        // quitSafely lets messages that are already due finish, then stops the thread; the null
        // handler then makes later runInBackground calls drop their tasks.
        handlerThread.quitSafely();
        handlerThread = null;
        handler = null;
        super.onPause();
    }

    /**
     * Runs the task on the background thread while the screen is resumed; otherwise drops it.
     */
    protected synchronized void runInBackground(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * These wrappers expose the activity's own methods publicly, each forwarding unchanged.
     */
    public void setLayout(int layoutId) {
        setContentView(layoutId);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public Window getRootView() {
        return getWindow();
    }

    public WindowManager getActivityWindowManager() {
        return getWindowManager();
    }

    public AssetManager getAssetManager() {
        return getAssets();
    }

    public String getStringResource(int resId) {
        return getString(resId);
    }

    public FragmentManager getFragmentHost() {
        return getSupportFragmentManager();
    }

    /**
     * Replaces whatever fragment is in the container; direction 1 opens the front camera and any
     * other value the back one.
     */
    public void setupCameraFragment(int direction, int layoutId, int textureId, int containerId) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, CameraConnectionFragment.newInstance(direction, layoutId, textureId))
                .commit();
    }

    /**
     * The view must be an OverlayView, or the cast throws.
     */
    public void addOverlayCallback(OverlayView.DrawCallback callback, int overlayId) {
        ((OverlayView) findViewById(overlayId)).addCallback(callback);
    }

    /**
     * Safe from any thread.
     */
    public void invalidateOverlay(int overlayId) {
        findViewById(overlayId).postInvalidate();
    }

    /**
     * Draws the bitmap scaled to the whole canvas; nothing while it is null.
     */
    public void renderBitmap(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            // A null source rectangle takes the whole bitmap, stretched to the canvas without
            // keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }

    public void playSound(int rawId) {
        // create returns null when the sound can't be prepared; the player releases itself once
        // playback completes.
        final MediaPlayer player = MediaPlayer.create(this, rawId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public void showLoadingDialog(String message, int style) {
        // Kept in the field so onDialogResult can dismiss it later.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(style);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * A finished countdown closes the loading dialog.
     */
    @Override
    public void onDialogResult(int id, int choice) {
        // id and choice are ignored, so an alert button closes the dialog too; clearing the field
        // makes a second call do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
