/*
 * Subclass of t60 whose constructor and both overrides do nothing; the parent argument is not
 * stored.
 */
package com.google.android.gms.internal.ads;

final class ll1 extends t60 {
	ll1(ml1 parent) {

	}
	@Override
	public final void E(int error) {

	}
	@Override
	public final void b() {

	}
}
