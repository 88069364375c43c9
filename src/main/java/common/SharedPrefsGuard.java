package common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RecentlyNonNull;

/**
 * Guard for World Readable Shared Prefs
 */
public class SharedPrefsGuard {

    /**
     * Always throws, since world-readable shared preferences are not supported here.
     *
     * @param context the application context.
     * @param editor the editor containing edits to persist to storage.
     * @param fileName the file being saved to.
     * @throws IllegalStateException always.
     */
    @Deprecated
    public static void rejectWorldReadable(@RecentlyNonNull Context context,
                                           @RecentlyNonNull SharedPreferences.Editor editor,
                                           @RecentlyNonNull String fileName) {
        // Always throws, whatever arguments are passed.
        throw new IllegalStateException("world-readable shared preferences should only be used by apk");
    }
}
