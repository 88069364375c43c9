// Stand-in for an internal type of the mobile ads SDK, provided by k11.
package com.google.android.gms.internal.ads;

public class i81 {
}
