/*
 * Interpolator that passes each input straight to the wrapped one, so the animation follows the
 * inner curve unchanged.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.view.animation.Interpolator;

class WrappingInterpolator implements Interpolator {
	private final Interpolator inner;

	WrappingInterpolator(Interpolator inner) {
		this.inner = inner;
	}

	public float getInterpolation(float input) {
		return inner.getInterpolation(input);
	}
}
