/*
 * Keeps one episode screen in step with broadcasts from the audio cache service, updating its
 * status text, download progress bar and options menu. Each branch is chosen by the action string.
 * The LOADED branch matches on a cache filename; every other branch acts only when the broadcast's
 * URI extra equals the screen's current track url, so events for other tracks are ignored. The
 * receiver reads and writes the activity's package-visible fields directly (downloadProgress,
 * audioCacheService, audioService, playlist, handler). The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13539_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service references every branch updates; set once by the
	 * constructor.
	 */
	final Podcast13539_Episode episode;
	
	public Podcast13539_Episode$AudioCacheServiceReceiver(Podcast13539_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			final String cacheName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			
			// Only a load of this screen's own cache file refreshes the menu, and onStop saves the
			// cache under that same filename.
			if (cacheName != null && cacheName.equals("Podcast13539_cache.dat")) {
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			
			// The non-empty check keeps an empty URI from matching getCurrentUrl, which returns ""
			// when no playlist is loaded.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				// The progress bar is looked up lazily and cached in the activity field, so
				// whichever branch first needs it pays for the lookup.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateOptionsMenu();

				// AUTOPLAY defaults to false, so a broadcast without the extra takes the plain
				// DOWNLOADED path below. The activity's download-and-play path sets it true when
				// it has to start the cache service by intent.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				if (autoplay) {
					final Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

					episode.showStatus(CacheStatus.PLAYING);
					
					// fromUri is already known to be non-null here. When the audio service is
					// unbound, position falls back to -1, which selects the URI-wide setStatus
					// instead of the position-specific setStatusAt.
					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						int position = (episode.audioService != null)? episode.audioService.getPosition() : -1; 

						if (position != -1) {
							episode.audioCacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
						}
						else {
							episode.audioCacheService.setStatus(fromUri, CacheStatus.PLAYING);
						}
					}

					// The PLAY intent carries this screen's track index and player type 2, the
					// same type AudioServiceReceiver requires before it reacts to state changes.
					serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrackIndex);
					serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					// startAudioService starts the service, then binds it if it is not bound yet,
					// or rebinds the seek bar if it already is.
					episode.startAudioService(serviceIntent);
				}
				else {
					// Without autoplay the track is only marked DOWNLOADED, both on screen and in
					// the cache service, using the same position rule as the autoplay branch.
					episode.showStatus(CacheStatus.DOWNLOADED);

					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						int position = (episode.audioService != null)? episode.audioService.getPosition() : -1; 

						if (position != -1) {
							episode.audioCacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
						}
						else {
							episode.audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// Posts a StatusResetTask built from this receiver to run 4500 ms later; no
					// task is posted when handler is null.
					episode.handler.postDelayed(new StatusResetTask(this), 4500);
				}

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				final String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty error message is shown inside the error_message format; a missing or
				// empty one falls back to the generic ERROR status label.
				if (error != null && error.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Get the file for checking against the message
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			
			// STATUS_CHANGE carries the track URL in the FILE extra rather than FROM_URI, but it
			// is matched against the current url the same way.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				// Get the new status
				final String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");

				if (statusName != null) {
					// valueOf throws IllegalArgumentException for any name that is not a
					// CacheStatus constant, so the sender must use exact enum names.
					CacheStatus status = CacheStatus.valueOf(statusName);
					
					episode.showStatus(status);
					episode.updateOptionsMenu();
				}
			}
		}
	}
}
