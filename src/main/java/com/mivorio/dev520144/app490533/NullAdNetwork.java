/*
 * A network stub that is never available or ready, returns false for every show request, and
 * reports a priority and timeout of 0.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AdNetwork {
	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	public final boolean isReady(Activity paramActivity) {
		return false;
	}

	@Override
	protected final boolean showInView(Activity paramActivity, View paramView) {
		return false;
	}

	@Override
	public final boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdListener callback) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}

	@Override
	protected final int getTimeout() {
		return 0;
	}
}
