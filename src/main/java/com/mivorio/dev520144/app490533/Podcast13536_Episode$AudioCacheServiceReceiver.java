/*
 * Mirrors audio cache service broadcasts onto the episode screen it was built with, reading and
 * writing that activity's package-visible fields directly. Apart from LOADED, which matches on the
 * cache file name, every branch acts only when its URI extra equals the episode's current URI, so
 * events for other tracks are dropped. A finished or already-cached download hides the progress
 * bar and refreshes the download menu. It then either starts playback through startAndBind or
 * records DOWNLOADED, and writes the status into the cache service at the player position when one
 * is known.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13536_Episode$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	final Podcast13536_Episode episode;

	public Podcast13536_Episode$AudioCacheServiceReceiver(
			final Podcast13536_Episode paramEpisode) {
		episode = paramEpisode;
	}

	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// LOADED carries a file name rather than a URI. It is matched against the same cache file
		// name the episode passes to saveCache in onStop.
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			if (filename != null && filename.equals("Podcast13536_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING"
				.equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// The length check keeps an empty extra from matching the empty string that
			// getCurrentUri returns when no track is loaded.
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				// The progress bar is looked up once and cached on the episode. If the layout has
				// no such view it stays null and is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = ((ProgressBar) episode
							.findViewById(R.id.download_progress));
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress
							.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
                // AUTOPLAY defaults to false, so a download that finishes without the extra only
                // marks the item DOWNLOADED.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				if (autoplay) {
					// Same PLAY intent shape as playTrack: the shown track index plus player type
					// 2, which is the type AudioServiceReceiver requires before it reacts to state
					// changes.
					Intent playAudioIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							episode.getApplicationContext(),
									AudioService.class);
					episode.updateStatus(CacheStatus.PLAYING);
					if (episode.cacheService != null && episode.playlist != null) {
						// -1 means no position is known because the audio service is unbound, and
						// then the status is stored without a position. Otherwise it is stored at
						// the reported position, for example 42000 from getPosition.
						int seekPos = episode.audioService != null ? episode.audioService
								.getPosition() : -1;
						if (seekPos != -1) {
							episode.cacheService.setStatusAt(uri, seekPos,
									CacheStatus.PLAYING);
						} else {
							episode.cacheService.setStatus(uri,
									CacheStatus.PLAYING);
						}
					}
					playAudioIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
							episode.currentTrack);
					playAudioIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
							2);
					episode.startAndBind(playAudioIntent);
				} else {
					episode.updateStatus(CacheStatus.DOWNLOADED);
					if (episode.cacheService != null && episode.playlist != null) {
						int seekPos = episode.audioService != null ? episode.audioService
								.getPosition() : -1;
						if (seekPos != -1) {
							episode.cacheService.setStatusAt(uri, seekPos,
									CacheStatus.DOWNLOADED);
						} else {
							episode.cacheService.setStatus(uri,
									CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				episode.setStatusText(context
						.getString(R.string.status_deleted));
				// The deleted notice is cleared again by ClearStatusRunnable 4500 ms later.
				if (episode.uiHandler != null) {
					episode.uiHandler.postDelayed(new ClearStatusRunnable(this),
							4500);
				}

				Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty error text replaces the generic ERROR label. Without one, the label
				// comes from updateStatus.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context
							.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheStatus.ERROR);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String statusString = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
					// constant; only null is screened out above.
					CacheStatus status = CacheStatus.valueOf(statusString);
					episode.updateStatus(status);
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
