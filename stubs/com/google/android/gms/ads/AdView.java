// Stand-in for the mobile ads SDK's banner view: a plain view that shows the ad unit it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only shows the unit ID; the SDK fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad: " + adUnitId);
    }
}
