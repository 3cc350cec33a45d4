/*
 * Turns audio-cache broadcasts into changes on the Podcast13538 activity passed to the
 * constructor. A status change or a finished cache load redraws the list. A download that was
 * asked to autoplay starts that track in AudioService. A deleted file or an error message is shown
 * as a toast. The activity registers this receiver in onStart and unregisters it in onStop, so it
 * only runs while the activity is started.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13538$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast13538 podcast;

	public Podcast13538$AudioCacheServiceReceiver(Podcast13538 podcastInstance) {
		podcast = podcastInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter draws each row's cache status, so a status change only needs a redraw.
			BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				// Stays -1 when there is no playlist or the URI is not in it, so no playback is
				// started for files that belong elsewhere.
				int trackIndex = -1;
				if (podcast.playlist != null) {
					trackIndex = podcast.playlist.indexOfUri(filename);
				}
				// Playback starts only when the download request set AUTOPLAY to true; the
				// download-and-play menu entry sets it, the download-only entry does not.
				if (trackIndex != -1
						&& intent.getBooleanExtra(
								"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
					// The bound service is given this playlist first, so the TRACK_INDEX sent
					// below points into the right list.
					if (podcast.audioService != null) {
						podcast.audioService
								.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
						podcast.audioService.setActive(true);
					}

					Intent playIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY",
							null, podcast, AudioService.class);
					playIntent
							.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									trackIndex);
					playIntent
							.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);
					podcast.startService(playIntent);

					// Binds the activity to AudioService if it is not already bound or binding;
					// otherwise this does nothing.
					podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				boolean inPlaylist = false;
				if (podcast.playlist != null) {
					int trackIndex = podcast.playlist.indexOfUri(filename);
					if (trackIndex != -1)
						inPlaylist = true;
				}
				// Only deletions of files in this playlist are reported.
				if (inPlaylist) {
					Toast toast = Toast.makeText(podcast,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Reacts only to the load of this podcast's own cache file; loads of other cache files
			// are ignored.
			if (fileName != null && fileName.equals("Podcast13538_cache.dat")) {
				podcast.cacheLoadTask = new CacheStateTask(podcast);
				if (podcast.cacheLoadTask != null)
					podcast.cacheLoadTask.execute();

				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast toast = Toast.makeText(podcast, errorMessage,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
