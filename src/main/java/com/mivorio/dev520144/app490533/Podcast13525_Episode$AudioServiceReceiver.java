/*
 * Keeps the episode screen in step with the audio playback service. STATE_CHANGED broadcasts
 * update the play/pause buttons, progress, ticker and status, but only when they describe this
 * screen's player type and the track it shows. Any other state change resets the screen to a
 * not-playing look. POSITION_CHANGED moves the seek bar and saves the position in the cache
 * service, TRACK_CHANGED loads the newly playing track, and ERROR shows the error status.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13525_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13525_Episode episode;
	
	public Podcast13525_Episode$AudioServiceReceiver(Podcast13525_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			// All five conditions must hold: player type 2, a loaded playlist, a broadcast item,
			// the playlist's current index equal to the displayed track, and the broadcast item
			// the same as the playlist's current item. Enum.valueOf below throws on a null or
			// unknown name, so whenever this is true the STATE extra must be a PlaybackState name.
			boolean isPlayingCurrentTrack = (playerType == 2) && (episode.playlist != null) && (item != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (item.isSameAs(episode.playlist.getCurrentItem()));
			if(isPlayingCurrentTrack) {
				boolean isPlaying = (PlaybackState.valueOf(state) == PlaybackState.Playing);
				episode.updatePlayPauseButtons(isPlaying);
				PlaybackState playbackState = PlaybackState.valueOf(state);
				
				if(playbackState == PlaybackState.Playing) {
					episode.updateProgress();
					episode.stopTicker();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));											
				}
				else if(playbackState == PlaybackState.Paused) {
					// Only the paused state starts the ticker. Every other handled state stops it,
					// which also makes the current time text visible again.
					episode.startTicker();
					episode.showStatus(CacheStatus.PAUSED);						
				}
				else if(playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTicker();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));											
				}
				else if(playbackState == PlaybackState.Preparing) {
					episode.stopTicker();
					if(episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
						// The buffering text is shown only for a downloadable item not held in the
						// cache; otherwise the status line is left as it was.
						if(currentItem != null && currentItem.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isCached(currentItem.getUri()))) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}

				playbackState = PlaybackState.valueOf(state);
				if(playbackState == PlaybackState.Playing) {
					// The go-to-current-track item is rechecked only when playback starts.
					episode.updateGotoMenuItem();
				}
			}
			else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTicker();
			}
		}
		else if("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if(episode.isCurrentTrack(file)) {
				int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null) {
                    // getSeekBar caches the view in the field, so the field used here is the one
                    // just checked. Positions are in milliseconds, the same unit as the seek bar
                    // max that updateProgress takes from the service duration.
                    episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				if(episode.audioCacheService != null) {
					// Storing the position in the cache lets updateSavedProgress restore it when
					// this track is shown again.
					episode.audioCacheService.setProgress(file, position);
				}
			}
		}
		else if("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update for this broadcast
		}
		else if("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// Loading only on a different index avoids rebuilding the views for the track already
			// shown.
			if(trackIndex != episode.currentTrack) {
				episode.loadTrack(trackIndex);
			}
		}											
		else if("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// The error is shown only while the audio service is bound.
			if(episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
