/*
 * Hides a SlidingPanel when its hide animation finishes.
 */
package com.mivorio.dev520144.app490533;

import android.view.animation.Animation;

final class PanelHideAnimationListener implements Animation.AnimationListener {
	PanelHideAnimationListener(SlidingPanel paramSlidingPanel) {
		this.panel = paramSlidingPanel;
	}

	final SlidingPanel panel;

	@Override
	public final void onAnimationEnd(Animation paramAnimation) {
		// 8 is View.GONE, so once the animation ends the panel also stops taking up layout space.
		this.panel.setVisibility(8);
	}

	@Override
	public final void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public final void onAnimationStart(Animation paramAnimation) {
	}
}
