/*
 * Launches the activity chosen for a clicked share menu item: the item id goes to the
 * ActivityHistoryModel for provider.c and provider.d, and any Intent returned is started from
 * provider.c.
 */
package com.mivorio.dev520144.app490533;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {
	private ShareItemClickListener(ShareActionProvider localShareActionProvider) {
		this.provider = localShareActionProvider;
	}

	ShareItemClickListener(ShareActionProvider localShareActionProvider, byte paramByte) {
		this(localShareActionProvider);
	}

	final ShareActionProvider provider;

	@Override
	public final boolean onMenuItemClick(MenuItem paramMenuItem) {
		Object localObject = ActivityHistoryModel.getInstance(this.provider.c, this.provider.d).chooseActivity(paramMenuItem.getItemId());
		if (localObject != null) {
			localObject = (Intent) localObject;
			this.provider.c.startActivity((Intent) localObject);
		}
		// Returning true marks the click as handled, even when no Intent came back.
		return true;
	}
}
