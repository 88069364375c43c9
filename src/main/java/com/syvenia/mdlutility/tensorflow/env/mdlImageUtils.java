package com.syvenia.mdlutility.tensorflow.env;

import android.graphics.Matrix;

public class mdlImageUtils {

    /**
     * Builds a matrix that maps a srcWidth x srcHeight frame onto dstWidth x dstHeight. Every step
     * is post-applied, so the order is: centre the frame on the origin, rotate, scale, then move
     * the centre to the middle of dst.
     */
    public static Matrix createTransformationMatrix(
            int srcWidth,
            int srcHeight,
            int dstWidth,
            int dstHeight,
            int rotation,
            boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();

        if (rotation != 0) {
            // Translate so that the image centre at 0, then rotate and translate back.
            float translateX = -srcWidth / 2.0f;
            float translateY = -srcHeight / 2.0f;
            matrix.postTranslate(translateX, translateY);
            matrix.postRotate(rotation);
        }

        // Account for the already applied rotation, if any, and then determine how
        // much scaling is needed for each axis.
        boolean transpose = (Math.abs(rotation) + 90) % 180 == 0;

        // A quarter turn swaps the axes. For example, 1280x720 rotated by 90 is scaled as a
        // 720x1280 input.
        int inWidth = transpose ? srcHeight : srcWidth;
        int inHeight = transpose ? srcWidth : srcHeight;

        // Apply scaling if necessary.
        if (inWidth != dstWidth || inHeight != dstHeight) {
            // Example: 720x1280 into 512x512 gives 0.711 for X and 0.4 for Y. Keeping the aspect
            // ratio uses 0.711, so the height becomes about 910 and overflows 512.
            float scaleFactorX = dstWidth / (float) inWidth;
            float scaleFactorY = dstHeight / (float) inHeight;

            if (maintainAspectRatio) {
                // Scale by maximum factor so that dst is filled completely while
                // maintaining the aspect ratio. Some image may fall off the edge.
                float scaleFactor = Math.max(scaleFactorX, scaleFactorY);
                matrix.postScale(scaleFactor, scaleFactor);
            } else {
                // Scale exactly to fill dst from src.
                matrix.postScale(scaleFactorX, scaleFactorY);
            }
        }

        // The image is centred on the origin only when a rotation was applied. Without a rotation
        // the top-left corner stays anchored at 0,0.
        if (rotation != 0) {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }

        return matrix;
    }


    private static boolean nativeLibraryLoaded = false;

    // This value is 2 ^ 18 - 1, and is used to clamp the RGB values before their ranges
    // are normalized to eight bits.
    static private final int kMaxChannelValue = 262143;

    // Always prefer the native implementation if available.

    static {
        try {
            System.loadLibrary("tensorflow_demo");
        } catch (UnsatisfiedLinkError e) {

        }
        nativeLibraryLoaded = true;
    }

    /**
     * This is fixed-point YUV to RGB, with the coefficients scaled by 1024. Each channel is
     * clamped to 0..262143, and its top 8 bits (bits 10-17) are shifted into the ARGB byte.
     * Example: y=235 and u=v=128 give 1192*219=261048, which is 254 per channel.
     */
    private static int YUV2RGB(final int y, final int u, final int v) {
        // Adjust and check YUV values
        final int y1192 = 1192 * (y - 16 < 0 ? 0 : y - 16);
        final int u2066 = 2066 * (u - 128);
        final int v833 = 833 * (v - 128);
        final int u400 = 400 * (u - 128);
        final int v1634 = 1634 * (v - 128);

        // Compute RGB values
        int r = y1192 + v1634;
        int g = y1192 - v833 - u400;
        int b = y1192 + u2066;
        r = r > kMaxChannelValue ? kMaxChannelValue : (r < 0 ? 0 : r);
        g = g > kMaxChannelValue ? kMaxChannelValue : (g < 0 ? 0 : g);
        b = b > kMaxChannelValue ? kMaxChannelValue : (b < 0 ? 0 : b);
        return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    }

    private static int readUnsignedByte(final byte[] data, final int istart) {
        // The mask turns a signed Java byte into 0..255.
        return data[istart] & 0xff;
    }

    /**
     * The rgb array must hold width*height entries, written row by row with no padding. Chroma is
     * read at half resolution in both axes.
     */
    public static void convertYuv420ToArgb(
            final byte[] y,
            final byte[] u,
            final byte[] v,
            final int width,
            final int height,
            final int yRowStride,
            final int uvRowStride,
            final int uvPixelStride,
            final int[] rgb) {
        // The native path is tried first. A link failure disables it for later calls and falls
        // back to the Java loop.
        if (nativeLibraryLoaded) {
            try {
                convertYUV420ToARGB8888(y, u, v, rgb, width, height, yRowStride, uvRowStride, uvPixelStride, false);
                return;
            } catch (final UnsatisfiedLinkError e) {
                nativeLibraryLoaded = false;
            }
        }
        int yp = 0;
        for (int j = 0; j < height; j++) {
            final int pY = yRowStride * j;
            // Each chroma sample covers a 2x2 pixel block. uvPixelStride is the step between
            // samples within a chroma row.
            final int pUV = uvRowStride * (j >> 1);

            for (int i = 0; i < width; i++) {
                final int uv_offset = pUV + (i >> 1) * uvPixelStride;
                rgb[yp++] = YUV2RGB(readUnsignedByte(y, pY + i), readUnsignedByte(u, uv_offset),
                        readUnsignedByte(v, uv_offset));
            }
        }
    }
    public static native void convertYUV420ToARGB8888(byte[] y, byte[] u, byte[] v, int[] output,
                                                      int width, int height, int y_stride,
                                                      int uv_stride, int uv_pixel_stride,
                                                      boolean halfSize);


}
