/*
 * Listens for playback broadcasts and keeps the episode screen's play/pause buttons, seek bar and
 * shown track in step with the audio service. A state change is applied only when it comes from
 * player type 2, a playlist is loaded, and the broadcast item is the playlist's current item at
 * the shown index. Anything else resets the screen to a stopped look. Position updates move the
 * seek bar and are stored in the cache service, so the position can be restored later.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13522_Episode$AudioServiceReceiver extends
		BroadcastReceiver {
	final Podcast13522_Episode episode;

	public Podcast13522_Episode$AudioServiceReceiver(Podcast13522_Episode episodeActivity) {
		super();
		this.episode = episodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED"
				.equals(action)) {
			String playbackState = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra(
					"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra(
					"com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			// Any mismatch resets to zero progress and a play button. The mismatches are another
			// player type, no playlist, a missing item, or the playlist's current index differing
			// from the shown track.
			if (playerType != 2
					|| episode.playlist == null
					|| currentItem == null
					|| episode.playlist.getCurrentIndex() != episode.currentTrack
					|| !currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				episode.resetProgress();
				Podcast13522_Episode.showPlayButton(episode);
				episode.stopIndicator();
			} else {
				// playbackState must be an exact PlaybackState name; valueOf throws on null or on
				// an unknown name.
				Podcast13522_Episode.updatePlaybackState(episode,
						PlaybackState.valueOf(playbackState));
				if (PlaybackState.valueOf(playbackState) == PlaybackState.Playing) {
					episode.updateGotoMenu();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED"
				.equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra(
						"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter
							.formatMillis(position));
				}
				// Stored per file so that loadTrack and syncPlaybackUi can restore this position
				// through getProgress.
				if (episode.cacheService != null)
					episode.cacheService.setProgress(file,
							position);
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {

		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED"
				.equals(action)) {
			int track = intent.getIntExtra(
					"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// Reloads the screen only when the service reports a different track index from the
			// one displayed.
			if (track != episode.currentTrack)
				Podcast13522_Episode.showTrack(episode, track);
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// The error label is shown only while the audio service is bound.
			if (episode.audioService != null) {
				Podcast13522_Episode.showCacheStatus(episode, CacheStatus.ERROR);
			}
		}
	}
}
