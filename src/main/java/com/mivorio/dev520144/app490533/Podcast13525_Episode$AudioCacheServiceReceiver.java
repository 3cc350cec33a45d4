/*
 * Reacts to broadcasts from the audio cache service for the episode screen it was built with.
 * onReceive dispatches on the intent action. Every branch except LOADED acts only when the
 * broadcast's URI (or FILE extra) equals the episode's current URL, so events for other episodes
 * are ignored. Matching events update the status text, the download progress bar and the options
 * menu by calling back into the episode's package-private fields and methods. After a finished
 * download that asked for autoplay, it records the cache status and starts playback of the
 * episode's current track through startAudioService.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13525_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, services and menu every branch reads and updates; the receiver keeps
	 * it for as long as it is registered.
	 */
	final Podcast13525_Episode episode;
	
	public Podcast13525_Episode$AudioCacheServiceReceiver(Podcast13525_Episode episode) {
		this.episode = episode;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// LOADED is matched on the cache file name instead of a URI; it is the same name the
			// episode passes to saveCache in onStop.
			if(filename != null && filename.equals("Podcast13525_cache.dat")) {
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// The length check keeps an empty URI from matching getCurrentUrl, which returns an
			// empty string when no track is loaded.
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.updateMenuItems();					
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				// The progress bar field stays null until some broadcast has looked it up, so it
				// is found here before being hidden.
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				
				// AUTOPLAY defaults to false when absent, so a download started without the flag
				// only shows DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				if(autoplay) {
					Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.showStatus(CacheStatus.PLAYING);
					if(uri != null && episode.audioCacheService != null && episode.playlist != null) {
						// -1 marks no known playback position. With a bound audio service its
						// current position is stored along with the status through setStatusAt;
						// otherwise setStatus records the status alone.
						int currentProgress = -1;
						if(episode.audioService != null) {
							currentProgress = episode.audioService.getPosition();
						}
						if(currentProgress != -1) {
							episode.audioCacheService.setStatusAt(uri, currentProgress, CacheStatus.PLAYING);	
						}
						else {
							episode.audioCacheService.setStatus(uri, CacheStatus.PLAYING);																	
						}
					}
					audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrack);
					// Player type 2 is the value this screen puts in every play request, and the
					// value the audio receiver requires before it treats a state change as its
					// own.
					audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					// startAudioService starts the service and also binds it if the episode is not
					// bound yet.
					episode.startAudioService(audioIntent);
				}
				else {
					episode.showStatus(CacheStatus.DOWNLOADED);
					if(uri != null && episode.audioCacheService != null && episode.playlist != null) {
						int currentProgress = -1;
						if(episode.audioService != null) {
							currentProgress = episode.audioService.getPosition();
						}
						if(currentProgress != -1) {
							episode.audioCacheService.setStatusAt(uri, currentProgress, CacheStatus.DOWNLOADED);
						}
						else {
							episode.audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if(episode.handler != null) {
					// The deleted message stays for 4500 ms before the posted runnable runs on the
					// episode's handler, which was created with the activity.
					episode.handler.postDelayed(new CacheStateUpdateRunnable(this), 4500L);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				// A non-empty error message is shown in the error_message format; a missing or
				// empty one falls back to the generic ERROR label.
				String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if(message != null && message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
				if(status != null) {
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// CacheStatus constant, so the STATUS extra must carry an exact constant name.
					CacheStatus cacheStatus = CacheStatus.valueOf(status);
					episode.showStatus(cacheStatus);
					episode.updateMenuItems();
				}
			}
		}
	}
}
