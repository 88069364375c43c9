package common;

import androidx.annotation.RecentlyNonNull;

/**
 * Contains utility methods for manipulating arrays
 */
public final class ArrayUtils {

    /**
     * Checks whether the specified array contains the specified value.
     *
     * @param array The array to read from.
     * @param value The value to look for in the array.
     * @return {@code true} if the array contained the specified value; {@code
     *         false} otherwise.
     */
    public static boolean contains(@RecentlyNonNull int[] array, int value) {
        // Despite the annotation, a null array returns false instead of throwing.
        if (array == null) {
            return false;
        }

        for (int v : array) {
            if (v == value) return true;
        }
        return false;
    }
    public static <T> boolean containsObject(@RecentlyNonNull T[] array, @RecentlyNonNull T value) {
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (com.google.android.gms.common.internal.Objects.equal(array[i], value)) {
                // The index is never negative, so any match returns true.
                if (i >= 0) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
