package common;

import android.util.Base64;

/**
 * Contains utility methods for manipulating Base64 data.
 */
public final class Base64Utils {
    /**
     * Encodes the specified bytes into a string using Base64.
     * @param data The data array to be encoded.
     * @return A string that contains encoded data from the array, or null if the array is null.
     */
    @androidx.annotation.RecentlyNonNull
    public static String encode(@androidx.annotation.RecentlyNonNull byte[] data) {
        // Returns null for null input even though the return type is annotated non-null.
        if (data == null) {
            return null;
        }
        // DEFAULT inserts line breaks every 76 characters and ends with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
