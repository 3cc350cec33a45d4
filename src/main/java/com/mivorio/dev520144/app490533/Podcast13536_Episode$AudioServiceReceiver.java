/*
 * Translates player broadcasts into the episode screen's play/pause buttons, seek bar, ticker and
 * status line. A state change is applied only when it comes from player type 2 and the service's
 * current item is the track this screen shows. Any other state change resets the screen to a
 * stopped look. Position updates move the seek bar and also store the position in the cache
 * service as the resume point, and a track change loads the new index.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13536_Episode$AudioServiceReceiver extends
		BroadcastReceiver {
	final Podcast13536_Episode episode;

	public Podcast13536_Episode$AudioServiceReceiver(
			final Podcast13536_Episode paramEpisode) {
		episode = paramEpisode;
	}

	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED"
				.equals(action)) {
			String stateName = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra(
					"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent
					.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			// Example: the screen shows track 3 while the playlist's current index is 5. The index
			// test fails, so the else branch resets progress and shows the play button.
			if (playerType == 2
					&& episode.playlist != null && currentItem != null && episode.playlist
							.getCurrentIndex() == episode.currentTrack && currentItem
							.isSameAs(episode.playlist.getCurrentItem())) {
				// The state extra must be a PlaybackState constant name; valueOf throws on null or
				// any other value.
				PlaybackState state = PlaybackState.valueOf(stateName);
				episode.updatePlayPauseButtons(state == PlaybackState.Playing);
				if (state == PlaybackState.Playing) {
					episode.syncProgressUi();
					episode.stopTicker();
					// resolveStatus keeps a known cache status such as DOWNLOADED and falls back
					// to PLAYING only when the cache reports NONE.
					episode.updateStatus(episode.resolveStatus(
							episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (state == PlaybackState.Paused) {
					// Only the Paused state starts the ticker; every other handled state stops it.
					episode.startTicker();
					episode.updateStatus(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTicker();
					episode.updateStatus(episode.resolveStatus(
							episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					episode.stopTicker();
					if (episode.playlist != null) {
						AudioItem trackItem = episode.playlist
								.getItem(episode.currentTrack);
						// Buffering text is shown only for remote items that the cache service
						// does not hold, or whenever the cache service is unbound.
						if (trackItem != null
								&& trackItem.isRemote()
								&& (episode.cacheService == null || !episode.cacheService
										.isCached(trackItem.getUri()))) {
							episode.setStatusText(episode
									.getString(R.string.buffering));
						}
					}
				}
				// The goto-track menu item is re-evaluated only on Playing, because that is when
				// the service's current index may have moved away from the shown track.
				if (state == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTicker();
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED"
				.equals(action)) {
			String identifier = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (episode.isCurrentFile(identifier)) {
				int seekPos = intent.getIntExtra(
						"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if ((episode.getSeekBar()) != null) {
					// getSeekBar has just cached the view in the seekBar field, so the field is
					// non-null here.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(TimeFormatter
							.formatMillis(seekPos));
				}
				if (episode.cacheService != null) {
					episode.cacheService.setProgress(identifier, seekPos);
				}
			}
		} else {
			if (!"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED"
						.equals(action)) {
					int track = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
					// Reloading is skipped when the broadcast names the track already shown.
					if (track != episode.currentTrack) {
						episode.loadTrack(track);
					}
				} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR"
						.equals(action)) {
					// The error status is shown only while the audio service is bound.
					if (episode.audioService != null) {
						episode.updateStatus(CacheStatus.ERROR);
					}
				}
			}
		}
	}
}
