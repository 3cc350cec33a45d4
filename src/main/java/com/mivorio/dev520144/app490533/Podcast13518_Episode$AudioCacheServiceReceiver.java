/*
 * Reacts to the download cache's broadcasts, but only for the episode the screen shows. A status
 * change is matched by its FILE extra and every other action by FROM_URI. A download that arrives,
 * or was already cached, hides the progress bar and starts the player with the screen's own PLAY
 * intent when AUTOPLAY is set. A deletion shows a status text that the screen's handler replaces
 * after 4.5 seconds. Each handled action rebuilds the options menu, since its items depend on the
 * cache.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Follows the download cache for the episode shown: its state, a download that has come in (and
 * is played when asked for) and a download deleted.
 */
public class Podcast13518_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$AudioCacheServiceReceiver(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			if (episode.isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE"))) {
				// Enum.valueOf throws if the STATUS extra is null or not a CacheStatus name.
				episode.showState(CacheStatus.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS")));
				episode.invalidateOptionsMenu();
			}
			// Returns so that a status change never reaches the FROM_URI checks below.
			return;
		}
		String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
		if (!episode.isCurrentFile(file)) {
			return;
		}
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			episode.hideDownloadProgress();
			if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
				episode.showState(CacheStatus.PLAYING);
				episode.startAndBindService(episode.buildPlayIntent());
			}
			episode.invalidateOptionsMenu();
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			episode.setStatusText(context.getString(R.string.status_deleted));
			// 4500 ms later the runnable calls updateControls, which shows the cache's state
			// instead of the "deleted" text.
			episode.handler.postDelayed(new Podcast13518_Episode$StatusResetRunnable(episode), 4500);
			Toast.makeText(episode, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			episode.invalidateOptionsMenu();
		}
	}
}
