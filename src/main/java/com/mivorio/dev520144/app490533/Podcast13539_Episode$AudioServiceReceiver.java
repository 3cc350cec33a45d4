/*
 * Mirrors playback service broadcasts onto the episode screen: the play/pause controls, seek bar,
 * pulsing time display and status text. STATE_CHANGED is applied only when it is for player type 2
 * and the playlist's current item is both at this screen's track index and the same item the
 * service reports. Any other state change resets progress and shows the play button.
 * POSITION_CHANGED moves the seek bar and stores the progress in the cache service, and
 * TRACK_CHANGED switches the screen to the service's new track.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13539_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13539_Episode episode;
	
	public Podcast13539_Episode$AudioServiceReceiver(Podcast13539_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Get current state
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");

			// Example: if the service has moved to track 3 while this screen shows track 2,
			// getCurrentIndex() is 3, so the check fails and the else branch resets the controls.
			if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && currentItem.isSameAs(episode.playlist.getCurrentItem())) {

				// Enum valueOf throws if the STATE extra is null or is not a PlaybackState
				// constant name.
				PlaybackState clientState = PlaybackState.valueOf(stateName);

				episode.setPlayControls(clientState == PlaybackState.Playing);

				if (clientState == PlaybackState.Playing) {
					episode.bindSeekBar();
					episode.stopPulse();
					
					// resolveStatus prefers the status stored in the cache service and uses
					// PLAYING only when that status is NONE.
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
				}
				else if (clientState == PlaybackState.Paused) {
					// Only Paused starts the pulse on the time display; the other handled states
					// stop it.
					episode.startPulse();
					
					episode.showStatus(CacheStatus.PAUSED);
				}
				else if (clientState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopPulse();
					
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
				}
				else if (clientState == PlaybackState.Preparing) {
					episode.stopPulse();
					
					if (episode.playlist != null) {
						AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
						if (item != null) {
							if (item.isDownloadable()) {
								// Buffering text appears only for a downloadable item that is not
								// yet cached; when no cache service is bound, the item is treated
								// as uncached.
								if (episode.audioCacheService == null || !episode.audioCacheService.isCached(item.getUri())) {
									episode.setStatusText(episode.getString(R.string.buffering));
								}
							}
						}
					}
				}
			
				// Re-parses the same name, so this is true exactly when the state is Playing; the
				// goto-current-track item may then appear or disappear.
				clientState = PlaybackState.valueOf(stateName);
				if (clientState == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			}
			else {
				episode.resetProgress();
				episode.setPlayControls(false);
				episode.stopPulse();
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			
			if (episode.isCurrentTrack(url)) {
	    		// Position is in the seek bar's units, milliseconds, matching the max that
	    		// showTrack sets from the duration times 1000.
	    		int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
	    		// getSeekBar looks up and caches the view, so the seekBar field is usable right
	    		// after it returns non-null.
	    		if (episode.getSeekBar() != null) {
	    			episode.seekBar.setProgress(position);
	    			episode.setCurrentTime(TimeFormatter.formatMillis(position));
	    		}
				if (episode.audioCacheService != null) {
					episode.audioCacheService.setProgress(url, position);
				}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now playing text changes are ignored on this screen
		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			int playlistTrack = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// Only an index that differs from the shown one calls showTrack, which refills every
			// track view.
			if (playlistTrack != episode.currentTrackIndex) {
				episode.showTrack(playlistTrack);
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the playback service is bound.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
