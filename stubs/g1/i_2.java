// Stand-in for the mobile ads SDK's banner view: a plain view that shows the ad unit it loaded.
package g1;

import android.content.Context;
import android.widget.TextView;

public class i_2 extends TextView {
    private String adUnitId;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(e_2 request) {
        setText("Ad: " + adUnitId);
    }
}
