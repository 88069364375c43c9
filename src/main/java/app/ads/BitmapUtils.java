package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.Image;

import com.syvenia.mdlutility.tensorflow.env.mdlImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.util.Logger;

public class BitmapUtils {

    /**
     * Decodes an asset such as "thumbnails/style0.jpg"; null when it can't be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // decodeStream gives null for data that isn't an image, so null covers both unreadable
            // and undecodable assets.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error("Failed to load asset " + fileName + ": " + e);
            return null;
        }
    }

    public static Bitmap fromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Scales to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // Float division and then rounding: 250x100 scaled to width 50 gives 50 * 100 / 250 = 20.
        int height = Math.round(width * (float) bitmap.getHeight() / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Grows the bitmap by the given margin in pixels on every side, the image centred in it.
     */
    public static Bitmap resize(Bitmap bitmap, int margin) {
        // 10x6 with margin 3 becomes 16x12. The margin stays transparent because a new ARGB_8888
        // bitmap starts clear.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + 2 * margin, bitmap.getHeight() + 2 * margin, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, margin, margin, null);
        return result;
    }

    /**
     * Turns a YUV_420_888 camera image into an ARGB_8888 bitmap; null when the image can't be
     * read, for example once it is closed.
     */
    public static Bitmap imageToBitmap(Image image, int width, int height) {
        try {
            final Image.Plane[] planes = image.getPlanes();
            final byte[][] yuvBytes = new byte[3][];
            for (int i = 0; i < 3; i++) {
                final ByteBuffer buffer = planes[i].getBuffer();
                // Each plane is copied whole, row padding included; the strides passed below let
                // the converter skip it.
                yuvBytes[i] = new byte[buffer.remaining()];
                buffer.get(yuvBytes[i]);
            }
            // width and height must match the image, since the converter walks the planes by them.
            final int[] argb = new int[width * height];
            mdlImageUtils.convertYuv420ToArgb(yuvBytes[0], yuvBytes[1], yuvBytes[2], width, height,
                    planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), argb);
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            Logger.error("Failed to read the camera image: " + e);
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result takes the rotated bounds: 4x2 turned by 90 degrees becomes 2x4.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Lays the colour over the bitmap's opaque pixels; the bitmap must be mutable.
     */
    public static Bitmap applyTint(Bitmap bitmap, int color) {
        // SRC_ATOP keeps the existing alpha, so transparent pixels stay transparent. A Canvas on
        // an immutable bitmap throws.
        new Canvas(bitmap).drawColor(color, PorterDuff.Mode.SRC_ATOP);
        return bitmap;
    }

    /**
     * Draws the text centred on the mutable bitmap, moved down by shift pixels.
     */
    public static void drawText(Bitmap bitmap, String text, float size, int color, int shift) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the glyphs' vertical
        // middle on the bitmap's middle.
        final float y = bitmap.getHeight() / 2.0f - (metrics.ascent + metrics.descent) / 2.0f + shift;
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2.0f, y, paint);
    }
}
