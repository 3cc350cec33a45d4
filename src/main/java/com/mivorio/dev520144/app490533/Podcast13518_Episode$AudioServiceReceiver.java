/*
 * Keeps the screen in step with the player's broadcasts. A state change updates the buttons and
 * status only when the player is on the episode shown; any other state change just shows the play
 * button. Positions move the seek bar and are stored in the cache, a track change follows the
 * player within this podcast, and errors show as status text. State changes also rebuild the
 * options menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the player: its state and position for the episode shown, and the track it moves to
 * within this podcast.
 */
public class Podcast13518_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$AudioServiceReceiver(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			// The screen puts PLAYER_TYPE 2 in its own START and PLAY intents. If the type is
			// missing (0) or different, or the player is on another episode, the pause button is
			// hidden.
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			if (playerType == 2 && episode.isCurrentTrackActive()) {
				episode.updatePlaybackState(
						PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE")));
			} else {
				episode.setPlayPauseVisible(false);
			}
			episode.invalidateOptionsMenu();
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				// The bar is set without a user touch, so SeekListener doesn't send this position
				// back to the player.
				episode.getSeekBar().setProgress(position);
				episode.setCurrentTime(TimeFormatter.formatMillis(position));
				// Kept, so the episode goes on from here when played again
				if (episode.audioCache != null) {
					episode.audioCache.setProgress(file, position);
				}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// Follows the player to a new index only while it holds this podcast's playlist, and
			// skips an index already shown.
			if (episode.isCurrentTrackPlaying() && track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// Errors about another episode or podcast are not shown.
			if (episode.isCurrentTrackActive()) {
				episode.setStatusText(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE"));
			}
		}
	}
}
