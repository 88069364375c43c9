// Stand-in for an internal listener type of the mobile ads SDK: E(int) an error, b() an event.
package com.google.android.gms.internal.ads;

public abstract class t60 {
    public abstract void E(int error);

    public abstract void b();
}
