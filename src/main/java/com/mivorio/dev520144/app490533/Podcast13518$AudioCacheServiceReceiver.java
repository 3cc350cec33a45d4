/*
 * Broadcast receiver that turns AudioCacheService announcements into updates of the owning
 * Podcast13518 activity, which it keeps in a final field from construction. The action string
 * picks the branch. Status changes and loads of this podcast's cache file repaint the list. A
 * finished or already-cached download of a playlist item can start playback when AUTOPLAY is set.
 * Deletions of playlist items and non-empty errors show a long toast. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13518$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast13518 podcast;

	public Podcast13518$AudioCacheServiceReceiver(
			Podcast13518 podcast) {
		super();

		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Repaint list views
             BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
             if (adapter != null) {
     			adapter.notifyDataSetChanged();
             }
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri =
					intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// An empty or missing FROM_URI skips the branch. A URI not in the playlist and a null
			// playlist both give -1, so only a known item with AUTOPLAY true reaches playback.
			if (uri != null && uri.length() > 0) {
				// Get position of item
				int position = podcast.playlist != null ?
						podcast.playlist.indexOfUri(uri) : -1;

				// If item found in playlist, also check AUTOPLAY flag
				if (position != -1 && intent.getBooleanExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
					// Play downloaded file
					if (podcast.audioService != null) {
						// The playlist goes to the bound service before the PLAY intent, so
						// TRACK_INDEX, the position found above, is read against the same list.
						// Without a bound service only the intent is sent.
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
						podcast.audioService.setActive(true);
					}

					// Start audio service
					Intent playIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY",
							null,
							podcast,
							AudioService.class);
					playIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
							2);
					podcast.startService(playIntent);

					// bindAudioService returns at once if the activity is already bound or
					// binding.
					podcast.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String uri =
					intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// If item found in playlist, notify user of deletion
			if (uri != null && uri.length() > 0 && podcast.playlist != null
					&& podcast.playlist.indexOfUri(uri) != -1) {
				Toast.makeText(
						podcast,
						R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG
					).show();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename =
					intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only this cache file triggers the reload; a LOADED broadcast naming another file is
			// ignored.
			if (filename != null &&
					filename.equals("Podcast13518_cache.dat")) {
				podcast.startCacheLoader();

				// Repaint views so we see downloaded files
	             BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
	             if (adapter != null) {
	     			adapter.notifyDataSetChanged();
	             }
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String message =
					intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(
						podcast,
						message,
						Toast.LENGTH_LONG
					).show();
			}
		}
	}
}
