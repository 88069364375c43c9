/*
 * Robolectric tests of the bitmap helpers: the YUV conversion through row and pixel strides,
 * including its null result once the frame is closed, then aspect-ratio scaling, margins,
 * rotation, tinting that affects only opaque pixels, and centred text.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syvenia.picturecamera.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void aYuvFrameTurnsIntoArgbThroughItsStrides() {
        // 4x2 with two padding bytes a luma row, and interleaved chroma (pixel stride 2): the left
        // sample is neutral, the right one red.
        byte[] luma = {81, 81, 81, 81, 0, 0, 81, 81, 81, 81, 0, 0};
        byte[] u = {(byte) 128, (byte) 128, 90, (byte) 240};
        byte[] v = {(byte) 128, 90, (byte) 240};
        // The luma array is two rows of six bytes, four pixels plus two padding bytes each, so the
        // conversion must step by the row stride to reach the second row.
        Phone.Frame frame = new Phone.Frame(4, 2, new byte[][]{luma, u, v}, 6, 4, 2);

        Bitmap bitmap = BitmapUtils.imageToBitmap(frame, 4, 2);

        int grey = Color.rgb(75, 75, 75);
        int red = Color.rgb(254, 0, 0);
        assertEquals(grey, bitmap.getPixel(1, 1));
        assertEquals(red, bitmap.getPixel(2, 0));
        assertEquals(red, bitmap.getPixel(3, 1));
        frame.close();
        // Once the frame is closed, reading it fails, and the helper returns null instead of
        // throwing.
        assertNull(BitmapUtils.imageToBitmap(frame, 4, 2));
    }

    @Test
    public void scalingKeepsTheRatioAndResizeAddsTheMargin() {
        Bitmap wide = Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
        Bitmap scaled = BitmapUtils.scaleBitmap(wide, 50);
        assertEquals(50, scaled.getWidth());
        // 250x100 scaled to width 50 gives height round(50 * 100 / 250) = 20.
        assertEquals(20, scaled.getHeight());

        Bitmap blue = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Bitmap framed = BitmapUtils.resize(blue, 3);
        assertEquals(16, framed.getWidth());
        assertEquals(12, framed.getHeight());
        // With a margin of 3 the result is 16x12; (1,1) is in the transparent border, and (3,3) is
        // the image's own top-left pixel.
        assertEquals(Color.TRANSPARENT, framed.getPixel(1, 1));
        assertEquals(Color.BLUE, framed.getPixel(3, 3));
    }

    @Test
    public void rotationTintAndTextChangeThePixels() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, 90);
        assertEquals(2, rotated.getWidth());
        // Turning the 4x2 bitmap by 90 degrees gives 2x4, and the red top-left pixel moves to the
        // top-right corner, (1,0).
        assertEquals(Color.RED, rotated.getPixel(1, 0));

        // The tint covers opaque pixels and leaves transparent ones.
        Bitmap tinted = BitmapUtils.applyTint(bitmap, Color.argb(255, 0, 0, 255));
        // applyTint draws on the bitmap it gets, so this checks the unrotated original, whose red
        // pixel at (0,0) has turned blue.
        assertEquals(Color.BLUE, tinted.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, tinted.getPixel(3, 1));

        Bitmap canvas = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        BitmapUtils.drawText(canvas, "W", 60, Color.BLACK, 0);
        int drawn = 0;
        for (int x = 0; x < 100; x++) {
            // Row 50 is the vertical centre, where the centred glyph lies, so some pixels on it
            // must be painted.
            drawn += canvas.getPixel(x, 50) != Color.TRANSPARENT ? 1 : 0;
        }
        assertNotEquals(0, drawn);
    }
}
