// Stand-in for an internal provider type of the mobile ads SDK: a() gives an i81.
package com.google.android.gms.internal.ads;

public interface k11 {
    i81 a();
}
