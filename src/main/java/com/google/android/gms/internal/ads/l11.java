/*
 * Wraps a k11 delegate and returns the result of its a() both as a plain Object and as an i81.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements kp3 {
    private final k11 a;

    public l11(k11 delegate) {
        this.a = delegate;
    }

    @Override
    public final Object a() {
        return this.a.a();
    }

    public final i81 b() {
        return this.a.a();
    }
}
