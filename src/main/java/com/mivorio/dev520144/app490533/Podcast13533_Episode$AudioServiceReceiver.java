/*
 * Mirrors audio service broadcasts on the episode screen: play and pause buttons, seek bar and
 * time labels, status text, the goto-current-track menu item and the track on show. A state change
 * is applied only when it concerns this screen's track in this playlist. Any other state change
 * resets the progress display and shows the track as not playing. Position updates move the seek
 * bar and are also stored as the cache's saved progress for that file.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13533_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, services and playlist are updated on each broadcast; set once in the
	 * constructor.
	 */
	final Podcast13533_Episode episode;

	public Podcast13533_Episode$AudioServiceReceiver(Podcast13533_Episode paramPodcast13533) {
		this.episode = paramPodcast13533;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");

		int playerType;
			playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					0);				
									

		AudioItem currentItem = (AudioItem) intent
				.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");

					
		// Player type 2 is the value this screen puts in its START and PLAY intents. The
		// playlist's current index must equal the shown track, and the broadcast item must match
		// the playlist's current item.
		boolean isPlaylistTrackPlaying = playerType == 2
					&& episode.playlist != null
					&& currentItem != null
					&& episode.playlist.getCurrentIndex() == 
					episode.trackIndex
					&& currentItem.isSameAs(episode.playlist
							.getCurrentItem());
				
		if (isPlaylistTrackPlaying) {
					
			
			
					PlaybackState state = PlaybackState.valueOf(stateName);
					
					episode.updatePlayPauseButtons(state == PlaybackState.Playing);
					
					// While playing, the blinking ticker stops and the status prefers the cache's
					// own status for the file, falling back to PLAYING.
					if (state == PlaybackState.Playing) {
						episode.updateProgressDisplay();
						episode.stopProgressTicker();						
						
						String url = episode.getCurrentUrl();
						episode.showStatus(episode.resolveStatus(url, CacheStatus.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						// A paused player keeps the time label blinking until a later state stops
						// the ticker.
						episode.startProgressTicker();
						
						episode.showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						episode.resetProgress();
						episode.stopProgressTicker();	
						
						String url = episode.getCurrentUrl();
						episode.showStatus(episode.resolveStatus(url, CacheStatus.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						episode.stopProgressTicker();	
						
						if (episode.playlist != null) {
							AudioItem item = episode.playlist.getItem(episode.trackIndex);
							if (item != null && item.isDownloadable()) {								
								// Buffering text appears only for downloadable items that are not
								// yet cached; other items keep whatever status they already show.
								if (episode.audioCache == null || !episode.audioCache.isCached(item.getUri())) {									
									episode.setStatusMessage(episode.getString(R.string.buffering));
								}								
							}							
						}
					}
				
				// The goto-current-track item is re-evaluated only when playback moves to Playing.
				PlaybackState stateValue = PlaybackState.valueOf(stateName);
				if (stateValue == PlaybackState.Playing) {
					episode.updateGotoItem();
				}					
			}
			else {
				// The broadcast concerns another player, playlist or track, so this screen shows
				// its own track as stopped at zero.
				episode.resetProgress();				
				episode.updatePlayPauseButtons(false);    		
				episode.stopProgressTicker();
			}
		}		
		else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			
			String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
					
			// isCurrentFile rejects null and empty names, so position updates for any other file
			// change nothing.
			if (episode.isCurrentFile(fileName)) {
				int position = intent.getIntExtra(
						"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar has just filled the seekBar field, so the field is used directly
					// here.
					episode.seekBar.setProgress(position);
					episode.setTimeCurrent(TimeFormatter.formatMillis(position));
				}
								
				if (episode.audioCache != null) {
					episode.audioCache.setProgress(fileName, position);
				}
			}
		}			
		else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Now-playing text changes don't affect this screen
		}			
		else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			// Any different index, including the -1 default, goes to showTrack, which changes
			// nothing when the playlist has no item at that index.
			int trackIndex = intent.getIntExtra(
					"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			if (trackIndex != episode.trackIndex) {
				episode.showTrack(trackIndex);				
			}						
		} 
		
		else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// Service errors are shown only while the audio service is bound to this screen.
			if (episode.audioService != null) {				
				episode.showStatus(CacheStatus.ERROR);				
			}
		}				
	}	
}
