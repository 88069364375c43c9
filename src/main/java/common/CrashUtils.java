/*
 * Checks that neither argument is null and logs any exception from those checks under
 * "CrashUtils". It returns false in every case and stores nothing.
 */
package common;

import android.content.Context;
import android.util.Log;

public final class CrashUtils {
    public static boolean addToDropBox(@androidx.annotation.RecentlyNonNull Context context, @androidx.annotation.RecentlyNonNull Throwable th) {
        try {
            com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
            com.google.android.gms.common.internal.Preconditions.checkNotNull(th);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
        return false;
    }
}
