package app.ads;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Date;

import app.util.CountdownTimer;
import app.util.DefaultPreferences;
import app.util.InterstitialAdManager;
import app.util.Logger;
import app.util.Preferences;
import app.util.TimeUtil;

/**
 * Base of the app's activities: navigation, alerts, permissions, the review prompt and the ads
 * that the app's screens share. Values are kept through the "DataSave" preferences.
 */
public class AdActivity extends FragmentActivity implements CountdownTimer.Callback, InterstitialAdManager.AdListener {

    /**
     * Time the last interstitial was shown. tryShowInterstitial spaces ads by it, and it lasts
     * across restarts because it lives in the preferences.
     */
    private static final String KEY_INTERSTITIAL_SHOWN = "INTERSTITIAL_SHOWN";

    /**
     * Only the latest requester hears the answer: a second requestPermissions call before the
     * first is answered replaces the first callback.
     */
    private PermissionUtils.PermissionCallback permissionCallback;
    private InterstitialAdManager interstitialAd;
    /**
     * Set by tryShowInterstitial: told 1 once the interstitial is over, so the user moves on.
     */
    private PermissionUtils.PermissionCallback moveOnCallback;

    protected Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so getInt, putInt and tryShowInterstitial work only after onCreate has run.
        preferences = new DefaultPreferences(this, null);
    }

    public int getInt(String key, int val) {
        return preferences.getInt(key, val);
    }

    public void putInt(String key, int val) {
        preferences.putInt(key, val);
    }

    public void startActivityOf(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * One-button alert. The button reports onDialogResult(id, which) and closes the screen.
     */
    public void showAlert(int titleId, int messageId, int buttonId, final int id) {
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(buttonId, (dialog, which) -> {
                    onDialogResult(id, which);
                    // The result is reported before finish(). The alert can't be cancelled, so
                    // every alert ends the screen through this button.
                    finish();
                })
                .show();
    }

    /**
     * Where alerts and finished countdowns land; choice 0 is a countdown that reached 0.
     */
    public void onDialogResult(int id, int choice) {
    }

    @Override
    public void onInterval(int target) {
    }

    @Override
    public void onTick(int target, int remaining) {
        // Only the last tick reports; earlier ticks do nothing here.
        if (remaining == 0) {
            onDialogResult(target, 0);
        }
    }

    public void requestPermissions(PermissionUtils.PermissionCallback callback) {
        permissionCallback = callback;
        PermissionUtils.request(this, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers under other request codes reach only super.
        if (requestCode == PermissionUtils.REQUEST_CODE && permissionCallback != null) {
            permissionCallback.onPermissionResult(PermissionUtils.resultCode(permissions, grantResults));
        }
    }

    /**
     * Asks Play for the in-app review and launches it when Play answers with one.
     */
    public void requestReviewFlow() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(this, task.getResult());
            } else {
                Logger.error("Review flow unavailable: " + task.getException());
            }
        });
    }

    /**
     * Loads this screen's interstitial for later showAd and tryShowInterstitial calls.
     */
    public void showInterstitial(PermissionUtils.PermissionCallback callback, int adUnitIdRes) {
        // showAd and tryShowInterstitial need this to have run first; until then interstitialAd is
        // null. Each call replaces the manager.
        interstitialAd = new InterstitialAdManager(this, this, getString(adUnitIdRes));
        interstitialAd.load();
    }

    public void showAd() {
        interstitialAd.show();
    }

    /**
     * Shows the interstitial when at least the given seconds have passed since the last one shown,
     * then tells the callback 1; when it is not due, tells it 1 at once.
     */
    public void tryShowInterstitial(PermissionUtils.PermissionCallback callback, int seconds) {
        Date lastShown = preferences.getDate(KEY_INTERSTITIAL_SHOWN, null);
        // The long multiply keeps large intervals from overflowing int: 90 seconds gives 90000 ms.
        // With no stored time, the ad is always due.
        if (lastShown != null && TimeUtil.elapsedSince(lastShown) < seconds * 1000L) {
            callback.onPermissionResult(1);
            return;
        }
        // Stored before show(), so onNotReady, onShowFailed or onDismissed find it even if they
        // arrive during show().
        moveOnCallback = callback;
        interstitialAd.show();
    }

    private void moveOn() {
        // Cleared before the call, so one tryShowInterstitial moves the user on at most once,
        // however many listener events follow. After showAd nothing is pending, and the events
        // move nobody.
        PermissionUtils.PermissionCallback callback = moveOnCallback;
        moveOnCallback = null;
        if (callback != null) {
            callback.onPermissionResult(1);
        }
    }

    @Override
    public void onNotReady(int code) {
        moveOn();
    }

    @Override
    public void onLoadFailed(int code) {
    }

    @Override
    public void onShown() {
        // The interval counts from when the ad appeared, not from when it was dismissed.
        preferences.putDate(KEY_INTERSTITIAL_SHOWN, new Date());
    }

    @Override
    public void onShowFailed(int code) {
        moveOn();
    }

    @Override
    public void onDismissed() {
        // The manager drops a dismissed ad, so the next one is loaded now.
        interstitialAd.load();
        // The reload starts before the callback, which may leave the screen.
        moveOn();
    }

    /**
     * containerId must name a ViewGroup, or the cast throws.
     */
    public void addBannerAd(int containerId, int adUnitIdRes) {
        AdView banner = new AdView(this);
        banner.setAdUnitId(getString(adUnitIdRes));
        ((ViewGroup) findViewById(containerId)).addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }
}
