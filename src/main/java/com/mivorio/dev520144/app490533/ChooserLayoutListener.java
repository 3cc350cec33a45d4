/*
 * Keeps the activity chooser's popup in step with layout changes. While the popup is showing, it
 * is dismissed if the view is no longer shown; otherwise it is shown again and the provider is
 * told its sub-UI is visible.
 */
package com.mivorio.dev520144.app490533;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view;

	ChooserLayoutListener(ActivityChooserView view) {
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		if (view.isPopupShowing()) {
			if (!view.isShown()) {
				view.getPopup().dismiss();
			} else {
				view.getPopup().show();
				if (view.provider != null) {
					view.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
