/*
 * Answers onChooseActivity by asking the provider's VisibilityCheck, held in field e.
 */
package com.mivorio.dev520144.app490533;

final class ShareVisibilityCallback implements OnChooseActivityListener {
	private ShareVisibilityCallback(ShareActionProvider provider) {
		this.provider = provider;
	}

	ShareVisibilityCallback(ShareActionProvider provider, byte b) {
		this(provider);
	}

	final ShareActionProvider provider;

	@Override
	public final boolean onChooseActivity() {
		// Without a VisibilityCheck, the answer stays false.
		boolean bool = false;
		if (this.provider.e != null) {
			final VisibilityCheck visibilityCheck = this.provider.e;
			ShareActionProvider localShareActionProvider = this.provider;
			bool = visibilityCheck.isVisible();
		}
		return bool;
	}
}
