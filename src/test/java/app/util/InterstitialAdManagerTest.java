/*
 * Checks InterstitialAdManager through the listener it is given. Each callback appends a short
 * line to the events list, so a test replays a sequence of load and show calls and compares the
 * whole list in order. A third test asserts that a() and b() on an l11 built from a supplier both
 * give the very instance that supplier returns.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.internal.ads.i81;
import com.google.android.gms.internal.ads.l11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /**
     * JUnit makes a new instance of the class for each test, so the list starts empty every time;
     * the listener's codes are stored in it as text.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The manager is built on a fully set-up activity, and the unit id is passed through
     * unchanged.
     */
    private InterstitialAdManager manager(String adUnitId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new InterstitialAdManager(activity, new InterstitialAdManager.AdListener() {
            @Override public void onNotReady(int code) { events.add("not ready " + code); }
            @Override public void onLoadFailed(int code) { events.add("load failed " + code); }
            @Override public void onShown() { events.add("shown"); }
            @Override public void onShowFailed(int code) { events.add("show failed " + code); }
            @Override public void onDismissed() { events.add("dismissed"); }
        }, adUnitId);
    }

    @Test
    public void anAdShowsOnceAfterItHasLoaded() {
        InterstitialAdManager ads = manager("unit");
        ads.show();
        ads.load();
        // Still not ready, because the load only completes when the main looper runs, at the idle
        // below.
        ads.show();
        shadowOf(Looper.getMainLooper()).idle();
        // This call yields both "shown" and "dismissed"; the next show finds nothing loaded, so a
        // loaded ad is used only once.
        ads.show();
        ads.show();

        assertEquals(List.of("not ready 0", "not ready 0", "shown", "dismissed", "not ready 0"), events);
    }

    @Test
    public void aFailedLoadReportsItsCodeAndLeavesNoAd() {
        // With this unit id the load is expected to fail with code 1, after which show reports not
        // ready.
        InterstitialAdManager ads = manager("");
        ads.load();
        shadowOf(Looper.getMainLooper()).idle();
        ads.show();

        assertEquals(List.of("load failed 1", "not ready 0"), events);
    }

    @Test
    public void l11ForwardsToItsDelegate() {
        i81 provided = new i81();
        l11 adapter = new l11(() -> provided);

        assertSame(provided, adapter.a());
        assertSame(provided, adapter.b());
    }
}
