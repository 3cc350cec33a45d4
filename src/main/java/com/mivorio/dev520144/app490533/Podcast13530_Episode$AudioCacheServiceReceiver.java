/*
 * Reacts to audio-cache broadcasts for the episode screen that created it by updating that
 * screen's status text, download progress and menu items. Each branch reads a URI or file extra,
 * drops null or empty values, and ignores anything that is not the screen's current track before
 * calling back into the activity. A finished or already-cached download either starts playback
 * through AudioService when the AUTOPLAY extra is set, or records DOWNLOADED. Either way, the
 * chosen status is shown and also saved back into the cache service.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast13530_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose views and services every branch reads and updates; it is fixed at
	 * construction.
	 */
	final Podcast13530_Episode activity;

	public Podcast13530_Episode$AudioCacheServiceReceiver(Podcast13530_Episode episode) {
		super();
		activity = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String broadcastAction = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(broadcastAction)) {
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only a load of this screen's own cache file, the same name onStop saves, refreshes
			// the menu items; loads of other files are ignored.
			if (filename != null && filename.equals("Podcast13530_cache.dat")) {
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(broadcastAction)) {
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				if (filename.equals(activity.getCurrentUri())) {
					activity.updateDownloadMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(broadcastAction)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(broadcastAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Empty URIs are dropped before comparing because getCurrentUri returns an empty
			// string when no track is shown, and the two would otherwise match.
			if (uri != null && uri.length() > 0) {
				if (uri.equals(activity.getCurrentUri())) {
					// The progress bar is hidden first because the transfer is over, whichever
					// status follows.
					activity.hideDownloadProgress();
					activity.updateDownloadMenuItems();

					// AUTOPLAY defaults to false, so a broadcast without it only records the track
					// as downloaded.
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					if (autoPlay) {
						// Playback is requested with player type 2 and the screen's current track
						// index, the same values play() sends. PLAYING is shown and saved before
						// the service is started.
						Intent play_intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
								activity.getApplicationContext(),
								AudioService.class);
						activity.showStatus(CacheStatus.PLAYING);
						activity.saveCacheStatus(uri, CacheStatus.PLAYING);
						play_intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
								activity.m_nCurrentTrackIndex);
						play_intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						activity.startAudioService(play_intent);
					} else {
						activity.showStatus(CacheStatus.DOWNLOADED);
						activity.saveCacheStatus(uri, CacheStatus.DOWNLOADED);
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(broadcastAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(activity.getCurrentUri())) {
					// After the deleted text is shown, a task built from this receiver is posted
					// 4500 ms later on the activity's handler; nothing is posted if the handler is
					// null.
					activity.setStatusText(context.getString(R.string.status_deleted));
					if (activity.m_handler != null) {
						activity.m_handler.postDelayed(new EpisodeStateUpdater(this), 4500);
					}
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(broadcastAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(activity.getCurrentUri())) {
					activity.showStatus(CacheStatus.CANCELLED);
					activity.updateDownloadMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(broadcastAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(activity.getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
					// A non-empty message from the service is formatted into the error string;
					// otherwise the generic ERROR label is shown.
					if (message != null && message.length() > 0) {
						activity.setStatusText(context.getString(R.string.error_message, message));
					} else {
						activity.showStatus(CacheStatus.ERROR);
					}
					activity.updateDownloadMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(broadcastAction)) {
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(activity.getCurrentUri())) {
					String statusValue = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
					if (statusValue != null) {
						// STATUS must be the exact name of a CacheStatus constant, since valueOf
						// throws IllegalArgumentException for any other text.
						CacheStatus cacheStatus = CacheStatus.valueOf(statusValue);
						activity.showStatus(cacheStatus);
						activity.updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
