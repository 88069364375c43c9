// Stand-in for the mobile ads SDK's interstitial load callback: a() failed, b() loaded.
package o1;

import g1.k_2;

public abstract class b_2 {
    public void a(k_2 adError) {
    }

    public void b(a_2 ad) {
    }
}
