/*
 * Static helpers shared by the screen tests and used in launch order. First they register cameras
 * before an activity opens one, then answer the permission request it made, make its TextureView
 * surface available, and feed it hand-made Frame images. idle runs only the main-looper work
 * already due. waitUntil repeats idle between real sleeps, which covers work that arrives from
 * other threads or from real-time countdowns.
 */
package com.syvenia.picturecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part that Robolectric lacks: the cameras, the user's answer to a permission
 * request, the preview surface, camera frames, and time passing for the countdowns.
 */
public final class Phone {

    /** A back camera "0" and a front camera "1", each giving 1280x720 and 640x480. */
    static void registerCameras() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The sensor orientations differ, 90 for back and 270 for front, so a test can tell which
        // camera a screen chose from the rotation it derives.
        addCamera(manager, "0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    }

    private static void addCamera(CameraManager manager, String id, int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[]{new Size(1280, 720), new Size(640, 480)}) {
            // Each size is added both with no format given and for YUV_420_888, the format Frame
            // reports, so both lookups find 1280x720 and 640x480.
            map.addOutputSize(size).addOutputSize(ImageFormat.YUV_420_888, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(manager).addCamera(id, characteristics);
    }

    /** Answers the activity's last permission request as a user tapping Allow or Deny on each. */
    static void answerPermissions(Activity activity, boolean... allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Drops one recorded started activity, if there is one, so a later peek only sees an
        // activity started in response to this answer.
        shadowOf(activity).getNextStartedActivity();
        // allow is read by index, so it needs an entry for every requested permission; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow[i]) {
                // Granted on the application before the callback, so permission checks made inside
                // the callback already see it.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Called directly, as the framework would after the dialog; idle then runs whatever the
        // callback posted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    static void idle() {
        // Runs only work already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass, running the main thread's work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, after which the wait gives up with an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets other threads post their results, and each poll runs them on the main
            // looper before the condition is checked again.
            Thread.sleep(20);
            idle();
        }
    }

    /** Makes the preview's TextureView surface available, which Robolectric never does. */
    static void makeSurfaceAvailable(Activity activity) {
        TextureView view = activity.findViewById(R.id.texture);
        // false selects the normal mode, not single-buffer mode.
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        // The listener is the one the activity set on the view, and 1280x720 matches the larger
        // registered output size.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
        idle();
    }

    /** A YUV_420_888 camera frame of one colour, with chroma at half resolution. */
    public static Frame frame(int y, int u, int v) {
        // Y is full size at 1280*720 = 921600 bytes; U and V are 640*360 = 230400 bytes each, half
        // the width and half the height.
        byte[][] planes = {new byte[1280 * 720], new byte[640 * 360], new byte[640 * 360]};
        Arrays.fill(planes[0], (byte) y);
        Arrays.fill(planes[1], (byte) u);
        Arrays.fill(planes[2], (byte) v);
        // The row strides equal the plane widths and the chroma pixel stride is 1, so rows carry
        // no padding and U and V are planar.
        return new Frame(1280, 720, planes, 1280, 640, 1);
    }

    /** A YUV_420_888 camera frame made of the given planes and strides. */
    public static class Frame extends Image {
        private final int width;
        private final int height;
        private final byte[][] planes;
        private final int[] rowStrides;
        private final int uvPixelStride;
        /**
         * Tests read these flags: planesRead shows whether a consumer touched the pixels, and
         * closed shows whether it released the image.
         */
        boolean planesRead = false;
        boolean closed = false;

        public Frame(int width, int height, byte[][] planes, int yRowStride, int uvRowStride, int uvPixelStride) {
            this.width = width;
            this.height = height;
            this.planes = planes;
            this.rowStrides = new int[]{yRowStride, uvRowStride, uvRowStride};
            this.uvPixelStride = uvPixelStride;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { closed = true; }

        @Override
        public Plane[] getPlanes() {
            // Matches Image: the planes of a closed image cannot be read.
            if (closed) {
                throw new IllegalStateException("Image is already closed");
            }
            planesRead = true;
            Plane[] result = new Plane[3];
            for (int i = 0; i < 3; i++) {
                final int plane = i;
                result[i] = new Plane() {
                    @Override public int getRowStride() { return rowStrides[plane]; }
                    @Override public int getPixelStride() { return plane == 0 ? 1 : uvPixelStride; }
                    // Each call makes a new wrapper that starts at position 0 but shares the
                    // plane's array, so the pixels are never copied.
                    @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(planes[plane]); }
                };
            }
            return result;
        }
    }
}
