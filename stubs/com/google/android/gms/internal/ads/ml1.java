// Stand-in for an internal type of the mobile ads SDK, the parent that ll1 is made for.
package com.google.android.gms.internal.ads;

public class ml1 {
}
