/*
 * Turns broadcasts from the audio cache service into updates on the episode screen it was built
 * with. It reads and writes that activity's package-private fields (audioCache, playlist,
 * audioService, downloadProgressBar, handler) and calls its helpers, mostly showStatus,
 * setStatusMessage and updateDownloadMenu. Most actions are acted on only when the broadcast's URL
 * equals the URL of the track now shown, so news about other episodes is dropped. When a download
 * finishes or is found in the cache with autoplay requested, it records PLAYING in the cache and
 * starts and binds the audio service for the shown track; without autoplay it records DOWNLOADED.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13533_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and helpers each branch of onReceive uses; set once in the
	 * constructor.
	 */
	final Podcast13533_Episode episode;

	public Podcast13533_Episode$AudioCacheServiceReceiver(Podcast13533_Episode paramPodcast13533) {
		this.episode = paramPodcast13533;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
					
			// LOADED is matched against this podcast's cache file name, the same name onStop saves
			// under, not against the current episode's URL.
			if (filename != null && filename.equals("Podcast13533_cache.dat")) {
				episode.updateDownloadMenu();
			}
		}		
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

			// getCurrentUrl returns "" when no track is shown, and the length test keeps an empty
			// extra from matching it.
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				episode.updateDownloadMenu();
			}
		}		
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || 
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				// The progress bar is looked up only once and may be missing from the layout, so
				// it is null-checked both before and after the lookup.
				if (episode.downloadProgressBar == null) {
					episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);				
				}
				if (episode.downloadProgressBar != null) {
					episode.downloadProgressBar.setVisibility(View.GONE);					
				}
				episode.updateDownloadMenu();
				
				
				// Autoplay defaults to false, so a completion broadcast without the extra only
				// marks the file as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				
				if (autoplay) {
										
					Intent msg = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
										
					episode.showStatus(CacheStatus.PLAYING);
					
					if (downloadUrl != null) {
						CacheStatus currentStatus = CacheStatus.PLAYING;
												
						if (episode.audioCache != null) {
							if (episode.playlist != null) {		
								// -1 means no position is known. With a bound audio service its
								// current position is stored together with the status through
								// setStatusAt; otherwise only the status is set. The cache is
								// written only when both the cache and the playlist are available.
								int seekPosition = -1;
								if (episode.audioService != null) {
									seekPosition = episode.audioService.getPosition();
								}
								if (seekPosition != -1) {
									episode.audioCache.setStatusAt(downloadUrl, seekPosition, currentStatus);
								}
								else {
									episode.audioCache.setStatus(downloadUrl, currentStatus);
								}
							}
						}
						
					}																					

					// The PLAY intent names the track by its playlist index and uses player type
					// 2, the value AudioServiceReceiver requires before treating playback as this
					// playlist's.
					msg.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.trackIndex);
					msg.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					
					// Starts the service in every case and binds only if it is not already bound.
					episode.startAndBindAudioService(msg);
				}
				else {
					episode.showStatus(CacheStatus.DOWNLOADED);
					
					if (downloadUrl != null) {
						CacheStatus currentStatus = CacheStatus.DOWNLOADED;
						
						if (episode.audioCache != null) {
							if (episode.playlist != null) {							
								int seekPosition = -1;
								if (episode.audioService != null) {
									seekPosition = episode.audioService.getPosition();
								}							
								if (seekPosition != -1) {								
									episode.audioCache.setStatusAt(downloadUrl, seekPosition, currentStatus);
								}
								else {									
									episode.audioCache.setStatus(downloadUrl, currentStatus);
								}
							}
						}
						
					}					
				}
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				
				if (episode.handler != null) {
					// The "deleted" message stays for 4.5 seconds before
					// EpisodeCacheStateRunnable replaces it.
					episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
				}							
				
				// The toast uses the activity as its context, while the strings come from the
				// receiver's context.
				String msg = context.getString(R.string.downloaded_file_deleted);
				Toast.makeText(episode, msg, Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {									
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateDownloadMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty error text is shown inside the error_message string. An empty or
					// missing one falls back to the generic ERROR status label.
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else {					
					episode.showStatus(CacheStatus.ERROR);
				}				
				episode.updateDownloadMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
						

			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
					
			// STATUS_CHANGE carries the file in the FILE extra, not FROM_URI, but it is compared
			// with the current URL in the same way.
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
				String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
				
				if (statusName != null) {
					// The status name must exactly match a CacheStatus constant, because valueOf
					// throws IllegalArgumentException for any other name.
					CacheStatus status = CacheStatus.valueOf(statusName);												
					
					episode.showStatus(status);
					
					episode.updateDownloadMenu();
				}
			}							
		}		
	}	
}
