/*
 * Listens for audio-cache broadcasts and mirrors them onto the episode screen passed to its
 * constructor. Each branch matches one action string. Most branches then act only when the
 * FROM_URI extra equals the episode's current track URL, so events about other episodes are
 * dropped. Matching events update the status text, the download progress bar and the options menu
 * through the episode's package-level and static helpers. A finished or already-cached download
 * can also start playback. The receiver keeps no state besides the activity reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast13522_Episode$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	/**
	 * Activity whose views and services every branch reads and updates; assigned once in the
	 * constructor.
	 */
	final Podcast13522_Episode episode;

	public Podcast13522_Episode$AudioCacheServiceReceiver(Podcast13522_Episode episodeActivity) {
		super();
		this.episode = episodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = 
					intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			if (filename != null) {
				// Only a load of the screen's own cache file refreshes the menu; this is the same
				// name onStop saves under. Loads of any other file name are ignored.
				if (filename.equals("Podcast13522_cache.dat")) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED"
				.equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					// Hide the progress bar first, then rebuild the menu, so download and cancel
					// give way to delete now that the file is cached.
					Podcast13522_Episode.hideDownloadProgress(episode);
					episode.updateMenuItems();
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
					// file DOWNLOADED. With it, the status is shown and stored as PLAYING, and
					// PLAY is sent for the current track with player type 2, the same type play()
					// uses.
					if (autoPlay) {
						Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
								null, episode.getApplicationContext(), AudioService.class);
						Podcast13522_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
						// storeCacheStatus records the status at the audio service's current
						// position when that service is bound.
						Podcast13522_Episode.storeCacheStatus(episode, fromUri,
								CacheStatus.PLAYING);
						playIntent.putExtra(
								"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
								episode.currentTrack);
						playIntent.putExtra(
								"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
								2);
						Podcast13522_Episode.startAndBind(episode, playIntent);
					} else {
						Podcast13522_Episode.showCacheStatus(episode, CacheStatus.DOWNLOADED);
						Podcast13522_Episode.storeCacheStatus(episode, fromUri,
								CacheStatus.DOWNLOADED);
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					episode.showStatus(context
							.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// Posts a StatusClearer to run 4500 ms later on the activity's handler,
						// which was created on the main thread with the activity.
						episode.handler.postDelayed(new StatusClearer(
								Podcast13522_Episode$AudioCacheServiceReceiver.this),
								4500);
					}
					Toast.makeText(episode, context
							.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					Podcast13522_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String message = intent.getStringExtra(
							"com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is shown inside the error_message string; a
					// missing or empty one falls back to the ERROR label.
					if (message != null && message.length() > 0) {
						episode.showStatus(context.getString(R.string.error_message,
								message));
					} else {
						Podcast13522_Episode.showCacheStatus(episode, CacheStatus.ERROR);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			// STATUS_CHANGE carries the URL in the FILE extra rather than FROM_URI, but it is
			// still compared with the current track URL.
			String filename = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FILE");
			if (filename != null && filename.length() > 0) {
				if (filename.equals(episode.getCurrentUrl())) {
					String statusName = intent.getStringExtra(
							"com.mivorio.dev520144.app490533.extra.STATUS");
					if (statusName != null) {
						// valueOf throws IllegalArgumentException for any name that is not exactly
						// a CacheStatus constant.
						CacheStatus status = CacheStatus.valueOf(statusName);
						Podcast13522_Episode.showCacheStatus(episode, status);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
