/*
 * Loads and shows one full-screen interstitial ad through the Google Mobile Ads SDK and relays
 * each outcome to an AdListener. load requests an ad asynchronously. On success the ad is kept in
 * interstitialAd and given a full-screen callback; on failure the field is cleared and
 * onLoadFailed is reported. show uses the held ad if one has loaded, and otherwise reports
 * onNotReady(0). The field is cleared when the ad is dismissed or fails to show, so load must run
 * again before the next show.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager
{
    public interface AdListener {
        void onNotReady(int code);
        void onLoadFailed(int code);
        void onShown();
        void onShowFailed(int code);
        void onDismissed();
    }

    /**
     * Holds the loaded ad between load and show. It is null before loading finishes, after a
     * failed load, and after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    private final String adUnitId;
    private final Activity activity;
    private final AdListener listener;

    //====================================================================================================
    // コンストラクタ
    //====================================================================================================
    public InterstitialAdManager(Activity activity, AdListener listener, String adUnitId)
    {
        this.activity = activity;
        this.listener = listener;
        this.adUnitId = adUnitId;
    }

    //====================================================================================================
    // インタフェースの実装
    //====================================================================================================

    // 広告をロードします。
    public void load()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            // [START load error]
            @Override
            @SuppressLint("DefaultLocale")
            public void onAdFailedToLoad(LoadAdError adError) {
                // The domain and message go only to the log; the listener receives just the
                // numeric code.
                Logger.error(String.format("domain: %s, code: %d, message: %s", adError.getDomain(), adError.getCode(), adError.getMessage()));
                interstitialAd = null;
                listener.onLoadFailed(adError.getCode());
            }
            // [END load error]

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                Logger.debug("onAdLoaded");
                interstitialAd = ad;

                // [START show callbacks]
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                    // 広告が閉じられた時に呼ばれます。
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.debug("The ad was dismissed.");
                        interstitialAd = null;
                        listener.onDismissed();
                    }

                    // 広告の表示を開始できない時に呼ばれます。
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.error("The ad failed to show.");
                        interstitialAd = null;
                        listener.onShowFailed(adError.getCode());
                    }

                    // 広告が表示された時に呼ばれます。
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.debug("The ad was shown.");
                        // The ad stays in interstitialAd while it is on screen and is cleared only
                        // on dismissal or a show failure.
                        listener.onShown();
                    }
                });
                // [END show callbacks]
            }
        });
    }

    // 広告を表示します。
    public void show()
    {
        if (interstitialAd != null) {
            // The result of showing arrives later through the FullScreenContentCallback set in
            // load, not from this call.
            interstitialAd.show(activity);

        } else {
            Logger.error("The interstitial ad wasn't ready yet.");
            // Zero is passed because there is no SDK error object to take a code from.
            listener.onNotReady(0);
        }
    }

}
