/*
 * Opens the camera that faces the direction stored in the fragment's arguments, and sends each
 * preview frame both to a TextureView and to an ImageReader whose listener is the hosting
 * CameraActivity. onResume starts a background thread. It opens the camera at once if the texture
 * is ready; otherwise it waits for the texture listener. Camera, session and image callbacks all
 * run on that thread. The preview size is chosen once and reported to the activity on the UI
 * thread. onPause closes the session, device and reader, then stops the thread.
 */
package com.syvenia.mdlutility.tensorflow;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import app.util.Logger;

/**
 * Shows the camera2 preview on a TextureView and streams YUV_420_888 frames to the activity.
 */
public class CameraConnectionFragment extends Fragment {

    /**
     * Argument keys; values are kept in the arguments Bundle, which the fragment keeps when it is
     * recreated.
     */
    private static final String ARG_DIRECTION = "direction";
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TEXTURE = "texture";

    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Delivers YUV_420_888 frames at previewSize; null while paused.
     */
    private ImageReader previewReader;
    /**
     * Chosen on the first open and kept across pauses, so later opens reuse it.
     */
    private Size previewSize;
    private HandlerThread backgroundThread;
    /**
     * Runs the camera state, session and image callbacks; null while paused.
     */
    private Handler backgroundHandler;

    /**
     * direction 0 opens the back camera and 1 the front one.
     */
    public static CameraConnectionFragment newInstance(int direction, int layoutId, int textureId) {
        // Arguments are read back in onCreateView, onViewCreated and openCamera, so the fragment
        // must be made through this method.
        final Bundle args = new Bundle();
        args.putInt(ARG_DIRECTION, direction);
        args.putInt(ARG_LAYOUT, layoutId);
        args.putInt(ARG_TEXTURE, textureId);
        final CameraConnectionFragment fragment = new CameraConnectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used only when the texture isn't ready on resume. Size changes are ignored, so the preview
     * keeps the buffer size set in createPreviewSession.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the session is built, because createPreviewSession reads cameraDevice.
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing and clearing the device lets onPause skip it and stops a pending
            // onConfigured from using it.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger.error("Camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = view.findViewById(requireArguments().getInt(ARG_TEXTURE));
    }

    @Override
    public void onResume() {
        super.onResume();
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // After a pause the texture can still be available, and then its listener won't fire
        // again, so the camera is opened here directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Session first, then the device, then the reader it feeds; each is cleared so
        // onConfigured and the next resume see that it is gone.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    /**
     * The output size with the smallest width and height difference from the desired one.
     */
    static Size chooseSize(Size[] choices, Size desired) {
        // An empty array throws here. On ties the earlier size stays, because only a strictly
        // smaller distance replaces it.
        Size best = choices[0];
        for (Size size : choices) {
            if (distance(size, desired) < distance(best, desired)) {
                best = size;
            }
        }
        return best;
    }

    private static int distance(Size a, Size b) {
        // For example, with 640x480 desired: 1280x720 scores 880, 800x600 scores 280 and 640x360
        // scores 120, so 640x360 wins.
        return Math.abs(a.getWidth() - b.getWidth()) + Math.abs(a.getHeight() - b.getHeight());
    }

    private void openCamera() {
        final CameraActivity activity = (CameraActivity) requireActivity();
        final CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        final int facing = requireArguments().getInt(ARG_DIRECTION) == 1 ?
                CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            // The first camera with the wanted lens facing is used; cameras that don't report a
            // facing are skipped.
            for (String cameraId : manager.getCameraIdList()) {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                final Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null || lensFacing != facing) {
                    continue;
                }
                final StreamConfigurationMap map =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Reopening after a resume uses the same camera, so the size is chosen and reported
                // once: the activity sets up its styles and model there.
                if (previewSize == null) {
                    previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), activity.getDesiredPreviewFrameSize());
                    final Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    // A camera that reports no sensor orientation is treated as 0 degrees.
                    final int sensorOrientation = orientation == null ? 0 : orientation;
                    // runOnUiThread runs this at once on the UI thread and posts it otherwise.
                    activity.runOnUiThread(() -> activity.onPreviewSizeChosen(previewSize, sensorOrientation));
                }
                // The device arrives in stateCallback.onOpened on the background thread. Without
                // the camera permission this throws SecurityException, which the catch below logs.
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                return;
            }
            Logger.error("No camera faces that way.");
        } catch (CameraAccessException | SecurityException e) {
            Logger.error("Failed to open the camera: " + e);
        }
    }

    private void createPreviewSession() {
        try {
            final SurfaceTexture texture = textureView.getSurfaceTexture();
            // Makes the texture's buffers match the chosen size so the screen and the reader get
            // the same frame size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final Surface surface = new Surface(texture);

            // At most two images can be held at once, so the activity must close each image it
            // acquires or later frames can't be delivered.
            previewReader = ImageReader.newInstance(
                    previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            // The activity's onImageAvailable runs on the background thread, not the UI thread.
            previewReader.setOnImageAvailableListener((CameraActivity) requireActivity(), backgroundHandler);

            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces are targets, so each frame goes to the screen and to the reader; both
            // must also be in the session's list below.
            builder.addTarget(previewReader.getSurface());

            cameraDevice.createCaptureSession(Arrays.asList(surface, previewReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed by onPause or a disconnect before
                            // the session finished configuring.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // No capture callback is passed; frames are consumed only through
                                // the two surfaces.
                                session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Logger.error("Failed to start the preview: " + e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Logger.error("Failed to configure the preview session.");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            Logger.error("Failed to create the preview: " + e);
        }
    }
}
