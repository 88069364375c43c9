// Stand-in for an internal provider type of the mobile ads SDK: a() gives the provided object.
package com.google.android.gms.internal.ads;

public interface kp3 {
    Object a();
}
