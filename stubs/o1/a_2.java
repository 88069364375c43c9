// Stand-in for the mobile ads SDK's interstitial ad. Loading answers later on the main thread;
// showing reports shown and then dismissed, as when the user closes it. No network, nothing drawn.
package o1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import g1.e_2;
import g1.j_2;
import g1.k_2;

public class a_2 {
    private static final String DOMAIN = "com.google.android.gms.ads";
    private j_2 callback = new j_2() {};
    private boolean shown = false;

    public static void a(Context context, String adUnitId, e_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.a(new k_2(1, DOMAIN, "Missing ad unit ID."));
            } else {
                loadCallback.b(new a_2());
            }
        });
    }

    public void b(j_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (shown) {
            callback.c(new g1.a_2(1, DOMAIN, "The ad has already been shown."));
            return;
        }
        shown = true;
        callback.e();
        callback.b();
    }
}
