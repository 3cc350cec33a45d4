/*
 * Relays AudioService broadcasts to the episode screen. State changes are applied only when they
 * come from player type 2 and describe the track this screen shows; any other state change resets
 * the display to a stopped look. Position updates move the seek bar and are also stored in the
 * cache service as resume points. Track changes switch the screen to the new index.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13530_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13530_Episode activity;

	public Podcast13530_Episode$AudioServiceReceiver(Podcast13530_Episode episode) {
		super();
		activity = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String stateValue = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem sender = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			
			// All checks must hold: the sender is player type 2, the playlist's current index is
			// the displayed track, and the sending item matches the playlist's current item.
			// Otherwise the screen shows 0:00, the play button and a steady position label.
			if (playerType == 2 && activity.m_Playlist != null && sender != null
					&& activity.m_Playlist.getCurrentIndex() == activity.m_nCurrentTrackIndex
					&& sender.isSameAs(activity.m_Playlist.getCurrentItem())) {
				activity.onPlaybackStateChanged(PlaybackState.valueOf(stateValue));
				if (PlaybackState.valueOf(stateValue) == PlaybackState.Playing) {
					activity.updateGotoCurrentTrackItem();
				}
			} else {
				activity.resetPosition();
				activity.showPauseButton(false);
				activity.stopPositionBlink();
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String strTrack = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (activity.isCurrentUri(strTrack)) {
				int seekPosition = intent.getIntExtra(
						"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null) {
					// Storing the position per URI lets restorePosition and updateSeekBar bring
					// the bar back to it when this track is shown again without a prepared player.
					activity.m_sbSeekBar.setProgress(seekPosition);
					activity.setPositionText(TimeFormatter.formatMillis(seekPosition));
				}
				if (activity.m_AudioCacheService != null) {
					activity.m_AudioCacheService.setProgress(strTrack, seekPosition);
				}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// the episode screen does not show the now-playing text
		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			// showTrack runs only when the index differs, so repeated broadcasts for the shown
			// track do not redraw it.
			int nTrack = intent
					.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			if (nTrack != activity.m_nCurrentTrackIndex) {
				activity.showTrack(nTrack);
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// The error is shown only while the audio service is bound.
			if (activity.m_AudioService != null) {
				activity.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
